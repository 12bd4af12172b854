package com.aldedex.entity;

/**
 * 注销账号的应答：{"success":"true","msg":"..."}，与 MyNewObject 同形
 */
public class AccountCancellationEntity extends MyNewObject {
}
