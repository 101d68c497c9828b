/*
 * Lists the goods the user has viewed, read from the local FinalDb GoodInfo table rather than the
 * network. The list is loaded once in initView, so records added while the screen is open appear
 * only the next time it opens.
 */
package com.landario.xiuai.ui;

import android.os.Bundle;
import android.view.View;

import com.landario.xiuai.R;
import com.landario.xiuai.adapter.MyFragmentBrowseAdapter;
import com.landario.xiuai.dao.BaseActivity;
import com.landario.xiuai.entitys.GoodInfo;
import com.landario.xiuai.network.MQuery;
import com.landario.xiuai.utils.T;
import com.landario.xiuai.utils.TitleController;

import java.util.ArrayList;
import java.util.Collections;

import net.tsz.afinal.FinalDb;

/**
 * 历史浏览记录
 *
 */
public class MyFragmentBrowseRecord extends BaseActivity implements View.OnClickListener {
    private MQuery mq;
    private MyFragmentBrowseAdapter adapter;
    private ArrayList<GoodInfo> list;
    private FinalDb db;
    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.myfragment_browse_record);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        mq = new MQuery(this);
        new TitleController(this).setLClick(this).setTitle("浏览记录").hideRText();

        db = FinalDb.create(this);
        // Rows come sorted by the date column. Reversing them puts the last one by date at the
        // top.
        list = (ArrayList<GoodInfo>) db.findAll(GoodInfo.class,"date");
        // When there are no rows, no adapter is set on my_browse.
        if (list.size() == 0){
           T.showMessage(this,"你还没有浏览记录哦");
        }else {
            Collections.reverse(list);
            adapter = new MyFragmentBrowseAdapter(this,list);
            mq.id(R.id.my_browse).adapter(adapter);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_left:
                finish();
                break;
            default:
                break;
        }
    }
}
