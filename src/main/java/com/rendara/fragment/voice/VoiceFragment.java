/*
 * Shows a three-row voice settings list: a recording screen, a wake-word on/off switch and a
 * recognition-language picker. initView restores the saved wake flag, loads the speech-type string
 * array, builds the row maps with initItems and binds them through a ShareAdapter that gets its
 * row holders from getViewHolder. Row taps go through onMainItemClick, throttled by onClickTiming.
 * Toggling wake updates the row and notifies the static AwakenListener. The language row opens a
 * popup list, and a choice there sets MyGlobal.speechRecognitionType and saves it. A non-null
 * popupWindow means the popup is open; the field is cleared on selection, on dismiss and in
 * onDestroy.
 */
package com.rendara.fragment.voice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aldedex.base.BaseFragment;
import com.aldedex.base.BasePresenter;
import com.aldedex.cloud.R;
import com.aldedex.entity.ShowFragmentEntity;
import com.aldedex.global.GlobalVariable;
import com.aldedex.global.MyGlobal;
import com.aldedex.main.ShowFragmentActivity;
import com.aldedex.mode.MyPopupWindow;
import com.aldedex.mode.share.ItemViewHolder;
import com.aldedex.mode.share.ShareAdapter;
import com.aldedex.mode.share.ShareViewHolderListener;
import com.rendara.util.MyGradientDrawable;
import com.rendara.util.MyToast;
import com.rendara.util.QLog;
import com.rendara.util.SharedPreferencesUtils;

import mvp.UserView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceFragment extends BaseFragment<BasePresenter> implements UserView,ShareViewHolderListener {
    /**
     * Created eagerly; getInstance returns this same object on every call.
     */
    public static VoiceFragment instance = new VoiceFragment();
    public static VoiceFragment getInstance() {return instance;}

    private ListView listView;
    private ShareAdapter adapter;
    private MyPopupWindow popupWindow;
    /**
     * Each entry is split on "-": part 0 is the shown name and part 1 the numeric type id, so an
     * entry like "English-2" displays "English" and stores 2.
     */
    private List<String> speechTypes;
    public interface AwakenListener{ void onAwaken(boolean open); }
    /**
     * Static, so one listener is shared by every instance and outlives a recreated fragment.
     */
    private static AwakenListener awakenListener;
    private boolean awakenEnabled = false;
    private List<Map<String,Object>> items = new ArrayList<>();

    /**
     * Starts at 0, so the first click always passes.
     */
    private long lastClickTime = 0;
    private boolean onClickTiming()
    {
        // A rejected click does not move lastClickTime, so the window counts from the last
        // accepted click: accepted at 1000 ms, rejected at 2500 ms, accepted again at 3000 ms.
        if(System.currentTimeMillis() - lastClickTime < 2_000)
        {
            MyToast.show(getString(R.string.click_too_often));
            return false;
        }
        lastClickTime = System.currentTimeMillis();
        return true;
    }
    private String getOnAndOff(boolean bool)
    {
        return bool?getResources().getString(R.string.awaken_on):getResources().getString(R.string.awaken_off);
    }
    /**
     * Items are cleared and refilled in place because the adapter holds this same list, and the
     * add order must match positions 0, 1 and 2 in onMainItemClick; "next" stores a View
     * visibility int that setData casts back.
     */
    private void initItems()
    {
        items.clear();

        Map<String,Object> map1 = new HashMap<>();
        map1.put("head",getResources().getString(R.string.bottom_text_record));
        map1.put("detail","");
        map1.put("next",View.VISIBLE);     // 0是显示
        items.add(map1);

        Map<String,Object> map2 = new HashMap<>();
        map2.put("head",getResources().getString(R.string.bottom_text_awaken));
        map2.put("detail",getOnAndOff(awakenEnabled));
        map2.put("next",View.VISIBLE);
        items.add(map2);

        Map<String,Object> map3 = new HashMap<>();
        map3.put("head",getResources().getString(R.string.bottom_text_recognizer));
        // Needs speechTypes already loaded, which initView does before calling initItems.
        map3.put("detail",getSpeechTypeName());
        map3.put("next",View.VISIBLE);
        items.add(map3);
    }

    private void onMainItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        QLog.info("点击事件： "+position);
        // The throttle covers all three rows, including a tap that only closes the popup.
        if(!onClickTiming()) return;
        switch (position) {
            case 0:
                jumpIntent(new ShowFragmentEntity(2));
                break;
            case 1:
                // Without microphone permission the tap shows a toast and leaves awakenEnabled
                // unchanged.
                if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                {   MyToast.show(getString(R.string.mic_permissions));   return;   }
                awakenEnabled = !awakenEnabled;
                QLog.info("点击事件： "+awakenEnabled);
                // The row map is changed in place, and notifyDataSetChanged makes the adapter
                // redraw the new detail text.
                items.get(position).put("detail", getOnAndOff(awakenEnabled));
                adapter.notifyDataSetChanged();
                // The null check matters because the static listener may never have been set.
                if(awakenListener != null) awakenListener.onAwaken(awakenEnabled);
                if(awakenEnabled) MyToast.show(getString(R.string.awakening_words));
                break;
            case 2:
                // A second tap on this row closes the open popup instead of opening another.
                if(popupWindow == null) showSpeechPopup(view,position);
                else
                {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                break;
        }
    }

    private String getSpeechTypeName()
    {
        // The first entry whose text contains the id as a decimal string wins, anywhere in the
        // entry; for type 2 with entries "A-1" and "B-2" the result is "B", and with no match it
        // returns "?".
        for (String item : speechTypes)
            if (item.contains(String.valueOf(MyGlobal.speechRecognitionType)))
                return item.split("-")[0];
        return "?";
    }
    // 点击选择的语言后的回调
    private void onSpeechItemClick(int position, AdapterView<?> parent, View view, int typePosition, long id)
    {
        QLog.info("选择的语言："+ speechTypes.get(typePosition).split("-")[1]);
        MyGlobal.speechRecognitionType = Integer.parseInt(speechTypes.get(typePosition).split("-")[1]);
        // Persisted under "speechRecognitionType" so the choice survives restarts.
        SharedPreferencesUtils.putInt(getActivity(),"speechRecognitionType", MyGlobal.speechRecognitionType);
        items.get(position).put("detail", getSpeechTypeName());
        adapter.notifyDataSetChanged();
        popupWindow.dismiss();
        // Nulling here as well lets the next tap on row 2 open a fresh popup.
        popupWindow = null;
    }
    private ItemViewHolder createSpeechItemHolder()
    {
        return new ItemViewHolder() {
            private TextView keyName;
            @Override public void initView(View view)      { keyName = view.findViewById(R.id.tv_key_name); }
            // Popup rows show only the name part before "-".
            @Override public void setData(int position)     { keyName.setText(speechTypes.get(position).split("-")[0]); }
        };
    }
    @SuppressLint("ResourceType")
    private void showSpeechPopup(View view, int position)
    {
        QLog.info("***** " + JSON.toJSONString(speechTypes));
        ListView lv = new ListView(getActivity());   // listView的内容对象
        lv.setVerticalScrollBarEnabled(false);
        // A new ListView and adapter are built each time the popup opens, backed by speechTypes
        // itself.
        lv.setAdapter(new ShareAdapter(getActivity(),  ()->createSpeechItemHolder(),  R.layout.set_fragment_window_item,  speechTypes));
        lv.setPadding(20, 0, 20, 0);
        lv.setBackgroundDrawable(MyGradientDrawable.roundRect(MyGradientDrawable.dpToPx(getActivity(),5),
                GlobalVariable.getAttrColor(getActivity(),R.attr.theme_bar)));
        popupWindow = new MyPopupWindow(lv)
                .setAnimation(-1f,0f,0f,0f)
                .setWidth(view.getWidth()-MyGradientDrawable.dpToPx(getActivity(),30));
        // The height is four times the value getPWHeight reports.
        popupWindow.setHeight(popupWindow.getPWHeight()*4);
        popupWindow.setOnListener(new MyPopupWindow.OnListener() {
            @Override public void onTextView(MyPopupWindow pw) {   }
            @Override public void onDismiss() {
                QLog.info("PopupWindow dismiss");
                // Clearing the field on any dismissal the listener reports keeps the toggle in
                // onMainItemClick in step with what is on screen.
                popupWindow = null;
            }
        });
        popupWindow.show(view, MyGradientDrawable.dpToPx(getActivity(),15), 0);
        // The lambda captures the main row position, so the selection updates the row that opened
        // the popup.
        lv.setOnItemClickListener((parent, view1, typePosition, id)->onSpeechItemClick(position,parent,view1,typePosition,id));
    }

    @Override
    protected BasePresenter createPresenter() {
        return new BasePresenter(this);
    }
    @Override protected int getLayoutId() {return R.layout.voice_fragment;}

    /**
     * The main list's ShareAdapter calls this because the fragment was passed as its listener;
     * setData casts "head" and "detail" to String and "next" to int, so initItems must keep those
     * types.
     */
    @Override public ItemViewHolder getViewHolder() {
        return new ItemViewHolder() {
            private TextView headView = null;
            private TextView detailView = null;
            private ImageView nextView = null;
            @Override public void initView(View view)      {
                headView = view.findViewById(R.id.tv_head_set);
                detailView = view.findViewById(R.id.tv_detail_set);
                nextView = view.findViewById(R.id.img_next_set);
            }
            @Override public void setData(int position)
            {
                headView.setText((String)items.get(position).get("head"));
                detailView.setText((String)items.get(position).get("detail"));
                nextView.setVisibility((int)items.get(position).get("next"));
            }
        };
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The flag is read from "isAwakenUp" before initItems so the wake row shows the saved
        // state.
        awakenEnabled = SharedPreferencesUtils.getBoolean2(getActivity(),"isAwakenUp");
        speechTypes = Arrays.asList(getActivity().getResources().getStringArray(R.array.SpeechRecognitionType));

        initItems();
        listView = (ListView) setById(R.id.lv_voice);
        // The adapter receives the items list itself, so later in-place edits plus
        // notifyDataSetChanged are enough to refresh it.
        adapter = new ShareAdapter(getActivity(),this, R.layout.voice_fragment_item, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> onMainItemClick(parent,view1,position,id));
    }

    public void jumpIntent(ShowFragmentEntity entity)
    {
        Bundle bundle = new Bundle();
        // The entity travels as a Serializable extra under "type"; row 0 sends
        // ShowFragmentEntity(2).
        bundle.putSerializable("type", entity);
        Intent intent = new Intent(getActivity(), ShowFragmentActivity.class);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }
    @Override public void onDestroy() {
        // The popup is dismissed before super.onDestroy so it does not stay on screen after the
        // fragment is gone.
        if(popupWindow != null)
        {
            popupWindow.dismiss();
            popupWindow = null;
        }
        super.onDestroy();
    }

    // 设置唤醒并设定监听接口
    public void setAwakenListener(AwakenListener listener) {
        // Each call replaces the single static listener for all instances.
        VoiceFragment.awakenListener = listener;
    }
}
