/*
 * Fetches pending server messages and shows them one at a time in a single TipsDialog. request
 * sends the last stored "pop_dtime_later" value. On a status-0 reply it stores the server's new
 * value and, if the list is non-empty, opens the dialog on its first entry. Each confirm removes
 * the head of the shared dataList field and reloads the same dialog with the next entry. When the
 * list is empty it dismisses the dialog and clears dialogTips.
 */
package com.aldedex.mode;

import android.content.Context;

import com.aldedex.cloud.R;
import com.aldedex.entity.AppLogPopUpEntity;
import com.rendara.util.QLog;
import com.rendara.util.SharedPreferencesUtils;
import com.rendara.util.request.IabsRequestBack;
import com.rendara.util.request.RetrofitRequest;

import java.util.List;

import app.util.MessageHandler;

import app.dialog.TipsDialog;

/**
 * 系统服务器版本消息提示
 */
public class MessagePromptUtils
{
    private TipsDialog dialogTips;//新版本提示
    private List<AppLogPopUpEntity.DataDTO.DataListDTO> dataList;
    private MessageHandler myHandler;
    private Context context;

    public MessagePromptUtils(Context context)
    {
        this.context = context;
    }

    /**
     * 请求获得服务器消息
     */
    public void request()
    {
        // Reads the marker stored by the last successful reply; the request carries it to
        // getAppLogPopUp.
        String popDtimeLater = SharedPreferencesUtils.getStringWithDefault(context, "pop_dtime_later", "");
        RetrofitRequest.getInstance().getAppLogPopUp(popDtimeLater, new IabsRequestBack<AppLogPopUpEntity>()//APP日志弹窗检测接口
        {
            @Override
            public void onRequestFail(String errorCode, String message)//error 接口请求失败返回的错误代码
            {
                super.onRequestFail(errorCode, message);
                // Failures are only logged; no dialog or toast appears and the stored marker is
                // unchanged.
                QLog.debug("app日志弹窗检测接口 出错：" + message);
            }

            @Override
            public void onRequestSuccess(AppLogPopUpEntity response)/*成功请求后的回调方法*/ {
                super.onRequestSuccess(response);
                if(response.getStatus()==0)
                {
                    // The marker is saved before the list is checked, so a reply with an empty
                    // list still advances it.
                    SharedPreferencesUtils.putString(context, "pop_dtime_later", response.getData().getPopDtimeLater());
                    if(response.getData().getDataList()!=null && response.getData().getDataList().size() > 0)
                    {
                        //赋值
                        dataList = response.getData().getDataList();
                        QLog.info("开始显示对话框");
                        // Literal backslash-n sequences in the content become real line breaks;
                        // the second button label is left empty.
                        dialogTips = new TipsDialog(context).setTip(dataList.get(0).getContent().replace("\\n","\n"))
                        .setTitle(dataList.get(0).getLog_subject())
                        .setButtons(context.getResources().getString(R.string.confirm), "")//确定
                        .show(new TipsDialog.ActionListener()
                        {
                            @Override
                            public void onConfirm(TipsDialog dialog)
                            {
                                QLog.info("点击了确定1:"+dataList.size());
                                // Removing the shown entry makes index 0 the next message; with
                                // three entries, for example, the dialog is confirmed three times
                                // before it closes.
                                dataList.remove(0);//移除后就不显示了
                                QLog.info("点击了确定2:"+dataList.size());
                                if(dataList.size() > 0)
                                {
                                    dialog.setTip(dataList.get(0).getContent().replace("\\n","\n"))
                                            .setTitle(dataList.get(0).getLog_subject());
                                }
                                else
                                {
                                    dialogTips.dismiss();
                                    dialogTips = null;
                                }
                            }

                            // Cancel does nothing, so any remaining entries stay in dataList.
                            @Override
                            public void onCancel(TipsDialog dialog)
                            {

                            }
                        });
                   }
                }
                else
                {
                    QLog.debug("app日志弹窗检测接口 失败："+response.getMessage());
                }
            }
        });
    }
}
