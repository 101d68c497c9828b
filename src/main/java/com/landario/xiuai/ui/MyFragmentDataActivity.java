/*
 * Shows the signed-in user's profile: header fields plus a list of labeled attributes. initView
 * and every onResume post the stored token to the profile URL. Each response is parsed into a
 * UserInfo and stored in the static MyFragment.info, and then updataInfo fills the views from it.
 * The title's right button opens the edit screen, and the request sent on resume brings those
 * edits in on return.
 */
package com.landario.xiuai.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.landario.xiuai.R;
import com.landario.xiuai.adapter.MyFragmentDataAdapter;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.entitys.MyFragmentDataBean;
import com.landario.xiuai.entitys.UserInfo;
import com.landario.xiuai.fragment.MyFragment;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.network.NetAccess;
import com.landario.xiuai.network.NetResult;
import com.landario.xiuai.network.Urls;
import com.landario.xiuai.utils.ActivityJump;
import com.landario.xiuai.utils.ClickLimit;
import com.landario.xiuai.utils.SPUtils;
import com.landario.xiuai.utils.TitleController;

import java.util.ArrayList;
import java.util.HashMap;

public class MyFragmentDataActivity extends BaseActivity implements View.OnClickListener, NetAccess.NetAccessListener{
    private MQuery mq;
    private ArrayList<MyFragmentDataBean> list;
    private ListView listView;


    @Override
    public void createActivity(Bundle savedInstanceState) {
        this.setContentView(R.layout.fragment_my_data);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        new TitleController(this).showLImg().setTitle("我的资料").setRText("编辑").setRClick(this).setLClick(this);
        mq = new MQuery(this);
        listView = (ListView) findViewById(R.id.setting_info);
        list = new ArrayList<>();

        HashMap<String ,String> map = new HashMap<>();
        map.put("accessToken", SPUtils.getPrefString(this,"token",""));
        // No flag is set; onAccessComplete treats every response as the profile.
        mq.request().setParams(map).byCachePost(Urls.MYDATA,this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are handled only when ClickLimit.canClick(500) returns true.
        if (ClickLimit.canClick(500)){
            switch (v.getId()){
                case R.id.layout_left:
                    finish();
                    break;
                case R.id.layout_right:
                    ActivityJump.toMyDataEdit(this);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Reads MyFragment.info, not the response itself, so that static must be set first.
     * onAccessComplete does this just before calling here.
     */
    public void updataInfo() {
        UserInfo info = MyFragment.info;
        mq.id(R.id.user_head).image(info.getUser_pic());
        mq.id(R.id.user_name).text(info.getUser_nick());
        mq.id(R.id.user_west).text(info.getUser_age()+"岁/"+info.getUser_stature()+"cm");
        mq.id(R.id.user_id).text(info.getUser_number());
        mq.id(R.id.user_resum).text(info.getUser_resume());
        // A user_isauth of 1 shows the verified icon; any other value hides the icon.
        if (info.getUser_isauth() == 1){
            mq.id(R.id.iv_user_auth).image(R.drawable.shake_user_ided);
        }else {
            mq.id(R.id.iv_user_auth).visibility(View.GONE);
        }
        // user_sex 0 and 1 each pick an icon; any other value leaves the icon the layout already
        // has.
        if (info.getUser_sex() == 0){
            mq.id(R.id.iv_user_sex).image(R.drawable.sex_man);
        }else if (info.getUser_sex() == 1){
            mq.id(R.id.iv_user_sex).image(R.drawable.users_sex);
        }

        String user_stature = info.getUser_stature();
        String user_marital = info.getUser_marital();
        String user_income = info.getUser_income();
        String user_native = info.getUser_native();
        String user_constellation = info.getUser_constellation();
        String user_education = info.getUser_education();
        String user_interests = info.getUser_interests();
        String user_city = info.getUser_city();
        String m = "";
        // Any value other than "0", including an empty one, shows as married. A null user_marital
        // makes equals throw here.
        if (user_marital.equals("0")){
            m = "未婚";
        }else {
            m = "已婚";
        }

        // updataInfo runs after every response, so clearing first keeps the rows from repeating on
        // each resume.
        if(list != null){
            list.clear();
        }

        // Adds eight rows in a fixed display order. Stature appears both here and in the header
        // line above.
        list.add(new MyFragmentDataBean("身高:",user_stature));
        list.add(new MyFragmentDataBean("婚姻状况:",m));
        list.add(new MyFragmentDataBean("收入:",user_income));
        list.add(new MyFragmentDataBean("籍贯:",user_native));
        list.add(new MyFragmentDataBean("星座:",user_constellation));
        list.add(new MyFragmentDataBean("学历:",user_education));
        list.add(new MyFragmentDataBean("城市:",user_city));
        list.add(new MyFragmentDataBean("爱好:",user_interests));

        // A new adapter is set each time, over the same list object.
        listView.setAdapter(new MyFragmentDataAdapter(this, list));

    }

    @Override
    protected void onResume() {
        HashMap<String,String> map = new HashMap<>();
        map.put("accessToken", SPUtils.getPrefString(this,"token",""));
        // Re-fetches the profile on each resume, so edits made on the edit screen show on return.
        mq.request().setParams(map).byCachePost(Urls.MYDATA,this);
        super.onResume();
    }

    @Override
    public void onAccessComplete(boolean success, String object, VolleyError error, String flag) {
        if(NetResult.isSuccess(this, success, object, error)){
                JSONObject data = JSONObject.parseObject(object).getJSONObject("data");
                // Replaces the shared MyFragment.info, so any other code that reads it sees the
                // new profile as well.
                MyFragment.info = JSONObject.parseObject(data.toJSONString(), UserInfo.class);
                updataInfo();
        }
    }
}
