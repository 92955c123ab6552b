/*
 * Browses knowledge entries by category with two linked spinners. The first spinner lists the
 * top-level specialties (parent id 0). Picking one rebuilds the second spinner with that
 * specialty's children, and picking a child stores its id in specialtyId. Query, refresh and retry
 * all call loadKnowledgeList, which clears the stored entries and fetches by specialty. The footer
 * calls loadKnowledgeListMore, which adds the last stored entry's id as kid. Results come back
 * through a KnowledgeHandler tagged KNOW_CAS_LIST_ACTIVITY to initListView, which appends them.
 * onResume takes any entry the detail screen left in FxApp.knowledge and updates that entry in the
 * list.
 */
package com.raltaro.fx.activities.knowledgeActivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.dao.SpecialtyDao;
import com.raltaro.fx.domain.Knowledge;
import com.raltaro.fx.domain.Specialty;
import com.raltaro.fx.handlers.KnowledgeHandler;
import com.raltaro.fx.views.listViews.KnowledgeListView;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeClassificationActivity extends FxActivity {
	private Button backBtn;
	private Button refreshBtn;
	private TextView pageTitleTv;
	private KnowledgeListView knowledgeListView;
	private Button queryButton;
	private Spinner specialtySpinner1;
	private Spinner specialtySpinner2;
	
	/**
	 * Before any spinner callback runs, this holds Java's default 0, so a query then sends
	 * "&specialtyid=0".
	 */
	private int specialtyId;//2级菜单中选定的子分类ID,未选时为-1

	/**
	 * Accumulates entries across pages. loadKnowledgeList clears it, initListView appends to it,
	 * and getEarliestKID reads its last element.
	 */
	private List<Knowledge> knowledgeList = new ArrayList<Knowledge>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_classification_page);
		findViews();
		bindEvents();
		setSecondTopToolbarColor();
    	setAdapter();
    	// Hidden until the first query makes it visible.
    	knowledgeListView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		knowledgeListView.updateKnowledgeInListView(FxApp.knowledge);
		// Cleared after use so a later resume does not apply the same entry again.
		FxApp.knowledge = null;
	}

	private void findViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		refreshBtn = (Button) findViewById(R.id.refreshBtn);
		pageTitleTv = (TextView) findViewById(R.id.title);
		pageTitleTv.setText("法律知识");
		knowledgeListView = (KnowledgeListView) findViewById(R.id.knowledge_classification_list_view);
		queryButton = (Button) findViewById(R.id.query_button);
		specialtySpinner1 = (Spinner) findViewById(R.id.classification_spinner1);
		specialtySpinner2 = (Spinner) findViewById(R.id.classification_spinner2);
	}
	
	private void bindEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				knowledgeListView.resetAdapter();
				loadKnowledgeList();
			}
		});

		queryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//查询法律知识
				Log.d("queryButton clicked.", "queryButton clicked");
				loadKnowledgeList();
			}
		});

		knowledgeListView.retryTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadKnowledgeList();
			}
		});

		knowledgeListView.footerLayout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("clicked the more item");
						loadKnowledgeListMore();
					}
				});
	}
	
	private void setSecondTopToolbarColor() {
		TextView classification_tv = (TextView) findViewById(R.id.law_case_classification);
		// Highlights the classification tab as the current one; the other two tabs open their own
		// activities.
		classification_tv.setBackgroundResource(R.drawable.s_title_sel_bg);
		TextView spot_news_tv = (TextView) findViewById(R.id.law_case_spot_news);
		spot_news_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						KnowledgeClassificationActivity.this,
						KnowledgeSpotNewsActivity.class);
				startActivity(intent);
			}
		});
		TextView search_tv = (TextView) findViewById(R.id.law_case_search);
		search_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						KnowledgeClassificationActivity.this, KnowledgeSearchActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void setAdapter() {
		// Spinner Drop down elements
		List<Specialty> specialties = SpecialtyDao.selectSpecialtyByParentId(this, 0);
		List<String> spe = new ArrayList<String>();
		for (Specialty s : specialties) {
			spe.add(s.getSpecialtyname());
		}
 
		// Creating adapter for spinner
		ArrayAdapter<Specialty> adapter = new ArrayAdapter<Specialty>(this,
				android.R.layout.simple_spinner_item, specialties);
 
		// Drop down layout style
		adapter.setDropDownViewResource(R.layout.spinner_item);
 
		// attaching data adapter to spinner
		specialtySpinner1.setAdapter(adapter);
		// Each first-level selection builds a new adapter and a new listener for the second
		// spinner, replacing the old ones.
		specialtySpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// On selecting a spinner item
				Specialty value = (Specialty) parent.getItemAtPosition(position);
				Log.d("spinner1_selectedSpecialtyValue:", value.getSpecialtyname());
				Log.d("spinner1_selectedSpecialtyID:", value.getSpecialtyid()+"");
				//根据特定的父分类ID生成2级菜单
				changeSpinner2(parent.getContext(), value.getSpecialtyid());
			}

			public void onNothingSelected(AdapterView<?> parent) {
				Log.d("father_spinner", "父分类未选");
			}
			
			// Asks the local store for the children of the chosen parent id; an empty result
			// leaves the second spinner with nothing to pick.
			private void changeSpinner2(Context context, int id) {
				// 根据特定的父分类ID生成2级子分类菜单
				List<Specialty> specialtiesChild = SpecialtyDao
						.selectSpecialtyByParentId(KnowledgeClassificationActivity.this, id);
				
				// Creating adapter for spinner
				ArrayAdapter<Specialty> adapter = new ArrayAdapter<Specialty>(context,
						android.R.layout.simple_spinner_item, specialtiesChild);
		 
				// Drop down layout style
				adapter.setDropDownViewResource(R.layout.spinner_item);
		 
				// attaching data adapter to spinner
				specialtySpinner2.setAdapter(adapter);
				
				specialtySpinner2
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// On selecting a spinner item
								Specialty value = (Specialty) parent
										.getItemAtPosition(position);
								Log.d("spinner2_selectedValue:", value.getSpecialtyname());
								Log.d("spinner2_selectedValue:", value.getSpecialtyid()+"");

								//将选定的子分类ID传递给成员变量-specialtyId
								specialtyId = value.getSpecialtyid();
								Log.d("specialtyId:", specialtyId+"");
							}
				
							//当2级菜单未选择时, specialtyId默认等于-1.
				
							public void onNothingSelected(AdapterView<?> parent) {
								Log.d("child_spinner", "子分类未选");
								// With -1 the query sends the parameter with an empty value,
								// "&specialtyid=".
								specialtyId = -1;
								Log.d("specialtyId:", specialtyId+"");
							}
				
						});
			}
		});
	}
	
	/**
	 * Resetting the adapter and clearing the stored list before fetching keeps the new results
	 * from being appended after old ones. For specialtyId 12 the request ends in
	 * "&specialtyid=12".
	 */
	protected void loadKnowledgeList() {
		knowledgeListView.setVisibility(View.VISIBLE);
		knowledgeListView.resetAdapter();
		knowledgeList.clear();
		knowledgeListView.showProgressLayout();
		InterfaceUrl url = InterfaceUtil.GET_KNOWLEDGE_LIST_BY_SPECIALTY;
		Msg msg = new Msg();
		//传递相对应的参数(子分类ID)
		Log.d("specialtyId", specialtyId+"");
		if (specialtyId>=0) {
			msg.setUrl(url.getUrl() + "&specialtyid=" + specialtyId);
		} else {
			msg.setUrl(url.getUrl() + "&specialtyid=");
		}
		msg.setMethod(url.getMethod());
		KnowledgeHandler handler = new KnowledgeHandler(this, KnowledgeHandler.KNOW_CAS_LIST_ACTIVITY);
		new Thread(new Connection(msg, handler)).start();
	}


	protected void loadKnowledgeListMore() {
		// Uses the same endpoint as loadKnowledgeList and adds kid as the paging key. For
		// specialtyId 12 and a last stored id of 87, the URL ends in "&specialtyid=12&kid=87". A
		// negative specialtyId sends no kid at all.
		knowledgeListView.showLoadingLayoutInFooter();
		InterfaceUrl url = InterfaceUtil.GET_KNOWLEDGE_LIST_BY_SPECIALTY;
		Msg msg = new Msg();
		//传递相对应的参数
		Log.d("specialtyId", specialtyId+"");
		if (specialtyId>=0) {
			msg.setUrl(url.getUrl() + "&specialtyid=" + specialtyId + "&kid="
					+ getEarliestKID());
		} else {
			msg.setUrl(url.getUrl() + "&specialtyid=");
		}
		msg.setMethod(url.getMethod());
		KnowledgeHandler handler = new KnowledgeHandler(this, KnowledgeHandler.KNOW_CAS_LIST_ACTIVITY);
		new Thread(new Connection(msg, handler)).start();
	}

	/**
	 * Returns the id of the last stored entry as text, or "" when nothing is stored, which
	 * produces "&kid=".
	 */
	private String getEarliestKID() {
		String kid;
		if (knowledgeList.size() > 0) {
			kid = knowledgeList.get(knowledgeList.size() - 1).getKnowledgeId()
					+ "";
			Log.d("kid", kid);
		} else {
			kid = "";
		}
		return kid;
	}

	public void initListView(List<Knowledge> knowledgeList) {
		// A null or empty result shows a toast and is swapped for an empty list, so the addAll and
		// initListView calls below never receive null. Reassigning the parameter shadows the
		// field, which is why the field is reached through this.
		if (knowledgeList == null || knowledgeList.size() == 0) {
			Toast.makeText(this, "没有搜索到符合条件的法律知识", Toast.LENGTH_LONG).show();
			knowledgeList = new ArrayList<Knowledge>();
		}
		// The stored field collects every page so getEarliestKID sees the oldest entry loaded so
		// far, while the list view receives only the new page.
		this.knowledgeList.addAll(knowledgeList);
		knowledgeListView.initListView(knowledgeList);
		knowledgeListView.setVisibility(View.VISIBLE);
		knowledgeListView.showListView();
	}

}
