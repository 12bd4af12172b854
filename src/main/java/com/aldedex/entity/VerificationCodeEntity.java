/*
 * Reads only data from the area-code reply. The success key has no field here and is ignored, and
 * each row maps to ClassDataWordPost.
 */
package com.aldedex.entity;

import com.aldedex.login.ClassDataWordPost;

import java.util.List;

/**
 * 区号列表的应答（与 ClassWordPost 同形）：{"success":true,"data":[{"areaCode":"86","areaEnglishName":"China","mark":"CN"}]}
 */
public class VerificationCodeEntity {
    private List<ClassDataWordPost> data;

    public List<ClassDataWordPost> getData() {
        return data;
    }

    public void setData(List<ClassDataWordPost> data) {
        this.data = data;
    }
}
