/*
 * Home screen that shows the user's projects in an auto-scrolling gallery and sends taps on its
 * avatar, status, service, online, share, case and campaign views to other screens. Each time it
 * resumes it posts the contract and user ids, passed through EncryptionMap, to the project
 * service. The success listener refills the application-wide project list and shows or hides the
 * red dot; both the success and the error path then restart the gallery from that list. Several
 * taps first check the application's isBindy flag and, when it is false, show a yes/no dialog
 * whose yes opens RegisterActivity. The gallery timer is stopped in onStop and started again in
 * onRestart.
 */
package com.bm.shushi.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.shushi.BaseActivity;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.bean.Project;
import com.bm.shushi.frist.RegisterActivity;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.online.OnlineSeekActivity;
import com.bm.shushi.project.progress.ProgessDetailActivity;
import com.bm.shushi.project.progress.ProgressActivity;
import com.bm.shushi.service.ServiceActivity;
import com.bm.shushi.share.SharepictureActivity;
import com.bm.shushi.usercenter.UserInfoActivity;
import com.bm.shushi.utils.DialogUtils;
import com.bm.shushi.utils.EncryptionMap;
import com.bm.shushi.view.MyAdGallery;
import com.bm.shushi.view.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * iv_red_dot is shown when the server reports newmsg other than "0", and hidden again when the
     * avatar is tapped.
     */
    private ImageView main_face, iv_red_dot;
    private MyAdGallery gallery;
    private TextView main_status, main_service, main_online, main_share;
    private LinearLayout ovalLayout;
    private Context context;
    private ListView main_Obj;
    private List<Project> listP = new ArrayList<Project>();
    private String newmsg;
    private Boolean isBindy;
    private RelativeLayout main_case, main_act;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The activities tracked by the application are finished and the list cleared before this
        // activity adds itself below, so the home screen is not closed along with them.
        ShuShiApplication.getInstance().finishActivity();
        ShuShiApplication.acys.clear();
        setContentView(R.layout.ac_main);
        ShuShiApplication.getInstance().addAcitivity(this);
        ShuShiApplication.getInstance().isChange = false;
        initView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the project list and red dot every time
        // the screen returns to the foreground.
        getData();
    }

    private void gallery()
    {

        // This runs after every fetch, so any running timer is stopped before the gallery is
        // rebuilt from the application's current project list.
        gallery.stopTimer();
        gallery.start(context, ShuShiApplication.getInstance().listP, 5000, ovalLayout,
                R.drawable.dot_focused, R.drawable.dot_normal, isBindy);

    }

    private void initView()
    {
        context = this;

        gallery = (MyAdGallery) findViewById(R.id.adgallery);
        ovalLayout = (LinearLayout) findViewById(R.id.ovalLayout);
        gallery.setMyOnItemClickListener(new MyAdGallery.MyOnItemClickListener()
        {

            @Override
            public void onItemClick(int curIndex)
            {
                // curIndex indexes the application's listP, the same list the gallery was started
                // with, so the tapped slide maps to its project's dicid.
                if (!ShuShiApplication.getInstance().isBindy)
                {
                    showDialog("您还未绑定项目,无法查看工程详细\n是否绑定项目?");
                }
                else
                {
                    Intent intent = new Intent(context, ProgessDetailActivity.class);

                    intent.putExtra("from", -1);
                    intent.putExtra("dicid",
                            ShuShiApplication.getInstance().listP.get(curIndex).dicid);
                    intent.putExtra("currpage", curIndex);
                    context.startActivity(intent);
                }

            }
        });

        main_face = (ImageView) findViewById(R.id.main_face);
        iv_red_dot = (ImageView) findViewById(R.id.iv_red_dot);
        main_status = (TextView) findViewById(R.id.main_status);
        main_service = (TextView) findViewById(R.id.main_service);
        main_online = (TextView) findViewById(R.id.main_seek);
        main_share = (TextView) findViewById(R.id.main_share);
        main_case = (RelativeLayout) findViewById(R.id.main_foot_line);
        main_act = (RelativeLayout) findViewById(R.id.main_foot_lay);

        // When no project is bound at creation the status text is replaced and the timer stopped;
        // the fetch in onResume still calls gallery(), which starts it again.
        if (!ShuShiApplication.getInstance().isBindy)
        {

            main_status.setText("您还没有绑定的项目哦!");
            gallery.stopTimer();
        }
        main_face.setOnClickListener(this);
        main_status.setOnClickListener(this);
        main_service.setOnClickListener(this);
        main_online.setOnClickListener(this);
        main_share.setOnClickListener(this);
        main_case.setOnClickListener(this);
        main_act.setOnClickListener(this);
    }

    @Override
    protected void onStop()
    {
        // Stopping the timer keeps the gallery from scrolling while the screen is hidden.
        gallery.stopTimer();
        super.onStop();
    }

    @Override
    protected void onRestart()
    {
        // gallery is set in initView during onCreate; onResume's fetch runs after this and
        // rebuilds the gallery anyway.
        if (gallery != null)
        {
            gallery.startTimer();
        }
        super.onRestart();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.main_face:
                // Opening the user screen clears the red dot locally; the next fetch sets it again
                // from newmsg.
                iv_red_dot.setVisibility(View.INVISIBLE);
                gotoOtherActivity(UserInfoActivity.class, -1);
                break;
            case R.id.main_foot_line:
                // The case list opens in a web view without checking isBindy, unlike campaigns,
                // progress, share and online help.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("flag", "工程案例");
                intent.putExtra("url", "http://www.homebuild.example/project/");
                startActivity(intent);
                break;
            case R.id.main_foot_lay:
                gotoCampaign();
                break;
            case R.id.main_status:
                gotoProject();
                break;
            case R.id.main_service:
                gotoOtherActivity(ServiceActivity.class, -1);
                break;
            case R.id.main_seek:
                gotoSeek();
                break;
            case R.id.main_share:
                gotoShare();
                break;

        }
    }

    /**
     * 跳转到活动列表
     */
    private void gotoCampaign()
    {
        if (!ShuShiApplication.getInstance().isBindy)
        {
            showDialog("您还未绑定项目,无法查看活动\n是否绑定项目?");
        }
        else
        {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("flag", "活动列表");
            intent.putExtra("url", "http://oa.homebuild.example/activity/list.html");
            startActivity(intent);
        }
    }

    private void gotoProject()
    {
        if (!ShuShiApplication.getInstance().isBindy)
        {
            showDialog("您还未绑定项目,无法查看工程进度\n是否绑定项目?");
        }
        else
        {
            gotoOtherActivity(ProgressActivity.class, -1);
        }
    }

    private void gotoShare()
    {
        if (!ShuShiApplication.getInstance().isBindy)
        {
            showDialog("您还未绑定项目,无法查看晒图\n是否绑定项目?");
        }
        else
        {
            // The share screen receives from = 2, whereas the other screens opened here receive
            // -1.
            gotoOtherActivity(SharepictureActivity.class, 2);
        }
    }

    private void gotoSeek()
    {
        if (!ShuShiApplication.getInstance().isBindy)
        {
            showDialog("您还未绑定项目,无法查看在线咨询\n是否绑定项目?");
        }
        else
        {
            gotoOtherActivity(OnlineSeekActivity.class, -1);
        }
    }

    private void showDialog(String mess)
    {
        // "否" only dismisses; "是" opens RegisterActivity with from = 1005 and then dismisses.
        final DialogUtils dialog = new DialogUtils(this);
        dialog.setTitle(mess);
        dialog.setNoOnclickListener("否", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.setOkOnclickListener("是", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
                intent.putExtra("from", 1005);
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    private void gotoOtherActivity(Class<?> cls, int from)
    {
        Intent intent = new Intent(this, cls);
        // Every screen opened through here receives the caller code under the "from" key.
        intent.putExtra("from", from);
        startActivity(intent);
    }

    private void getData()
    {

        HashMap<String, String> Hmaps = new HashMap<String, String>();
        // Both ids come from the application singleton, so they must already be set when the home
        // screen resumes.
        Hmaps.put("contractid", ShuShiApplication.getInstance().contractid);
        Hmaps.put("userid", ShuShiApplication.getInstance().userid);
        Hmaps = EncryptionMap.getInstance().encryptMaps(Hmaps, false);
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
        // The response is parsed as BaseData, and the items in its list are parsed as Project.
        request.HttpVolleyRequestPost("http://oa.homebuild.example/service/project.asmx/get_project_inst", Hmaps, BaseData.class, Project.class,
                successListenen(), new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // On failure the gallery is rebuilt from whatever listP still holds from
                        // the last successful fetch.
                        gallery();
                    }
                });
    }

    private Response.Listener<BaseData> successListenen()
    {
        return new Response.Listener<BaseData>()
        {

            @Override
            public void onResponse(BaseData result)
            {

                // Clearing first makes the list reflect only this response, not earlier ones.
                ShuShiApplication.getInstance().listP.clear();
                newmsg = result.data.newmsg;
                // "0" means no new messages and hides the dot; any other value, for example "3",
                // shows it.
                if (newmsg.equals("0"))
                {
                    iv_red_dot.setVisibility(View.INVISIBLE);
                }
                else
                {
                    iv_red_dot.setVisibility(View.VISIBLE);
                }
                // If the loop throws, the projects already copied stay in the list and the gallery
                // still starts with them.
                try
                {
                    for (int i = 0; i < result.data.list.size(); i++)
                    {
                        Project p = (Project) result.data.list.get(i);
                        ShuShiApplication.getInstance().listP.add(p);
                    }
                }
                catch (Exception e)
                {

                }

                // The gallery restarts with the refreshed list, so a new or removed project shows
                // on the next scroll.
                gallery();
            }
        };
    }

}
