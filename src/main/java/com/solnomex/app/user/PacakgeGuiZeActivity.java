/*
 * Fetches the package usage rules from the server and lists them. ensureUi sets the title and
 * starts the packageGuiZe request. The guize callback parses the response as a JSON array of
 * strings and hands it to PackageGuiZeAdapter. The list view gets its adapter only when the
 * response arrives, so the screen stays empty until then.
 */
package com.solnomex.app.user;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mslibs.api.CallBack;
import com.solnomex.app.R;
import com.solnomex.app.adapter.PackageGuiZeAdapter;
import com.solnomex.app.api.Api;
import com.solnomex.app.widget.FLActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PacakgeGuiZeActivity extends FLActivity {
    CallBack guize=new CallBack() {
        @Override
        public void onSuccess(String response) {
            Gson gson=new Gson();
            // TypeToken keeps the generic element type, so Gson builds an ArrayList of String
            // rather than a list of untyped values.
            Type myClass=new TypeToken<ArrayList<String> >(){}.getType();
            list= gson.fromJson(response,myClass);
            listView.setAdapter(new PackageGuiZeAdapter(list,mContext));
        }

    };

    private  ListView listView;


    List<String> list;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navSetContentView(R.layout.activity_guize_list);
        linkUiVar();
        bindListener();
        ensureUi();



    }

    @Override
    public void linkUiVar() {
        listView= (ListView) findViewById(R.id.package_list);
    }

    @Override
    public void ensureUi() {
        setNavbarTitleText("套餐使用规则");
        new Api(guize,mApp).packageGuiZe();
    }


}
