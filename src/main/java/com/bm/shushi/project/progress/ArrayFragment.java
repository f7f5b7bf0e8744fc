/*
 * Shows one page of the project progress detail: a header name and a list of detail rows for the
 * category at index mNum of the app-wide listP. Loading is a chain. When the page becomes visible
 * while resumed, refush shows a loading dialog and posts the score request. That request's success
 * stores three labels and the comment on ShuShiApplication and then posts the detail request,
 * whose success refills the shared list and refreshes the adapter. The list adapter itself is
 * built on the main thread through hand shortly after the view is first created, and the page also
 * drives the host ProgessDetailActivity's bottom detail_commit button.
 */
package com.bm.shushi.project.progress;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.shushi.R;
import com.bm.shushi.ShuShiApplication;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.bean.LableBean;
import com.bm.shushi.bean.ProjectDetail;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.utils.EncryptionMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class ArrayFragment extends Fragment
{
	/**
	 * Index into ShuShiApplication's listP; it picks the header name and the dicid sent in both
	 * requests.
	 */
	private int mNum;
	/**
	 * Root view kept across onCreateView calls, so a page the pager rebuilds reuses its rows
	 * instead of inflating and loading again.
	 */
	private View v = null;
	private ListView exlist;
	private ParentAdapter exadapter;
	/**
	 * This same instance is handed to ParentAdapter, so the success listener refills it in place
	 * and notifyDataSetChanged shows the new rows.
	 */
	private List<ProjectDetail> list = new ArrayList<>();
	private Dialog dialog;
	private TextView body_name;
	/**
	 * Entry point for reloading: it starts the score request, which in turn starts the detail
	 * request.
	 */
	public void refush(Context context){
		getLable(context);
	}

	/**
	 * Packs the page index into the arguments bundle so it survives fragment recreation, which a
	 * constructor parameter would not.
	 */
	public static ArrayFragment newInstance(int num)
	{
		ArrayFragment array = new ArrayFragment();
		Bundle args = new Bundle();
		args.putInt("num", num);
		array.setArguments(args);
		return array;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without arguments the page falls back to index 1.
		mNum = getArguments() != null ? getArguments().getInt("num") : 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// A view can have only one parent, so the cached view is detached from its old container
		// before it is returned again.
		if (v != null) {
			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null) {
				parent.removeView(v);
			}
		} else {
			list.clear();
			v = View.inflate(getActivity(), R.layout.detail_body, null);
			body_name = (TextView) v.findViewById(R.id.detial_lay_name);
			exlist = (ListView) v.findViewById(R.id.detail_list);
			exlist.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView arg0, int arg1) {
				}
				
				@Override
				public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					int lastVisibleItem = firstVisibleItem + visibleItemCount;
					// the bottom button is the screen's: only the page shown sets it, not its neighbours
					if(totalItemCount!=0&&getUserVisibleHint()){
						// Hides the button only when the list is scrolled to its end and is longer
						// than the screen. For example, first 5, visible 4 and total 9 give last 9
						// >= 9, so the button is hidden; with first 0 the whole list fits and the
						// button stays shown.
						if ((lastVisibleItem >= totalItemCount)&&(firstVisibleItem != 0))
						{
							((ProgessDetailActivity) getActivity()).detail_commit.setVisibility(View.GONE);
						}else {
							((ProgessDetailActivity) getActivity()).detail_commit.setVisibility(View.VISIBLE);
							// The adapter is handed the button each time it is made visible.
							exadapter.set(((ProgessDetailActivity) getActivity()).detail_commit);
						}
					}
					
				}
			});
			body_name.setText(ShuShiApplication.getInstance().listP.get(mNum).dicname);
			// A background thread waits 100 ms and then sends message 1 to hand, so the adapter is
			// built on the main thread after this view has been returned.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try
					{
						Thread.sleep(100);
						hand.sendEmptyMessage(1);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					
				}
			}).start();
			
		}
		return v;
	}
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructed the fragment. Any message builds a fresh ParentAdapter from the header text, the
	 * shared list and mNum and sets it on the list.
	 */
	public Handler hand = new Handler(){

		@Override
		public void handleMessage(Message msg)
		{
			exadapter = new ParentAdapter(getActivity(), body_name.getText().toString().trim(), list, mNum);
			exlist.setAdapter(exadapter);
		}
		
	};
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
	}

	
	@Override
	public void onResume()
	{
		// Each resume clears the shared bottom button's text and shows it again, before this page
		// may reload.
		super.onResume();
		((ProgessDetailActivity) getActivity()).detail_commit.setText("");
		((ProgessDetailActivity) getActivity()).detail_commit.setVisibility(View.VISIBLE);
		// The labels and the comment are kept app-wide, so only the page shown loads; a page loads
		// again when paged to (its own dicid), which keeps the summary row in step with the page.
		if (getUserVisibleHint()) {
			refush(getActivity());
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// Paging to this page reloads only when it is already resumed; before that, onResume does
		// the load, so a single showing does not start both paths.
		if (isVisibleToUser && isResumed()) {
			refush(getActivity());
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	private void showDialogs(Context context) {
		// Dismissing the previous dialog first keeps a single loading dialog open when reloads
		// overlap. This field is the dialog the response handlers dismiss.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(context);
		dialog.setTitle("正在加载。。。");
		dialog.show();
	}
	/**
	 * 得到数据
	 */
	


public void getData(Context context) {
	HashMap<String, String>map=new HashMap<String, String>();
	
	// The detail request is keyed by contract and by this page's dicid. The map is replaced by the
	// one encryptMaps returns before it is sent.
	map.put("contractid", ShuShiApplication.getInstance().contractid);
	map.put("dicid", ShuShiApplication.getInstance().listP.get(mNum).dicid);
	map=EncryptionMap.getInstance().encryptMaps(map,false);
	
	HttpVolleyRequest<BaseData> reqest=new HttpVolleyRequest<BaseData>(getActivity());
	// Items of the response list are parsed as ProjectDetail and cast back in successlistener.
	reqest.HttpVolleyRequestPost("http://oa.demo-site.example/service/project.asmx/get_inst_detail", map, BaseData.class, ProjectDetail.class, successlistener(), new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError arg0) {
			dialog.dismiss();
		}
	});
	reqest.setOnResposeListener(new HttpVolleyRequest.OnResposeListener() {
		
		@Override
		public void OnFailData(String info) {
			dialog.dismiss();
		}
		
		@Override
		public void OnEmptyData() {
			
		}
	});
}
	private Response.Listener<BaseData> successlistener() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData result) {
				// The detail response ends the load chain, so the dialog opened by getLable is
				// closed here.
				dialog.dismiss();
				list.clear();
				for (int i = 0; i < result.data.list.size(); i++) {
					ProjectDetail pd=(ProjectDetail) result.data.list.get(i);
					list.add(pd);
				}
				if (exadapter == null) {
					exadapter = new ParentAdapter(getActivity(), "", list, mNum);
				}
				exadapter.notifyDataSetChanged();
			}
		};
	}
/**
 * 得到评分
 */
private void getLable(Context context){
	showDialogs(context);
	HashMap<String, String>map=new HashMap<>();
	// inodeid is sent as 0 for the score request; the dicid ties the scores to this page.
	map.put("projectid", ShuShiApplication.getInstance().projectid);
	map.put("dicid", ShuShiApplication.getInstance().listP.get(mNum).dicid);
	map.put("inodeid", "0");
	map=EncryptionMap.getInstance().encryptMaps(map, false);

	HttpVolleyRequest<BaseData> request=new HttpVolleyRequest<BaseData>(context);
	request.HttpVolleyRequestPost("http://oa.demo-site.example/service/project.asmx/get_project_score",map , BaseData.class, LableBean.class, successlistener_lable(), new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError arg0) {
			dialog.dismiss();
		}
	});
}
private Response.Listener<BaseData> successlistener_lable() {
	return new Response.Listener<BaseData>() {

		@Override
		public void onResponse(BaseData result) {
			// Expects at least three entries in the response list. Positions 0, 1 and 2 become
			// lable1, lable2 and lable3, which are shared app-wide together with the comment.
			ShuShiApplication.getInstance().lable1=(LableBean) result.data.list.get(0);
			ShuShiApplication.getInstance().lable2=(LableBean) result.data.list.get(1);
			ShuShiApplication.getInstance().lable3=(LableBean) result.data.list.get(2);
			ShuShiApplication.getInstance().comment=result.data.comment;
			// The detail request starts only after the scores are stored, so both requests run one
			// after the other under one dialog.
			getData(getActivity());
		}
	};
}
}
