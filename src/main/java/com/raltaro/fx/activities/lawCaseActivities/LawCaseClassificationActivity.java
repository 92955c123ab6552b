/*
 * Lets the user pick a specialty and then one of its child specialties from two spinners, and
 * loads law cases for that choice from the server on a background thread. The spinners are filled
 * from SpecialtyDao. Choosing a parent rebuilds the second spinner, and the second spinner's
 * selection writes specialtyId. loadLawCaseList and loadLawCaseListMore read specialtyId to build
 * the request URL. initListView stores each received page in lawCaseList, which gives the paging
 * cursor for the next "more" request.
 */
package com.raltaro.fx.activities.lawCaseActivities;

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
import com.raltaro.fx.domain.LawCase;
import com.raltaro.fx.domain.Specialty;
import com.raltaro.fx.handlers.LawCaseHandler;
import com.raltaro.fx.views.listViews.LawCaseListView;

import java.util.ArrayList;
import java.util.List;

public class LawCaseClassificationActivity extends FxActivity{
	private Button backBtn;
	private Button refreshBtn;
	private TextView pageTitleTv;

	private Spinner specialtySpinner1;
	private Spinner specialtySpinner2;
	private Button queryButton;
	/**
	 * Selected child specialty id. It stays 0 until a child is chosen and is -1 when the child
	 * spinner has nothing selected; any negative value makes the request send an empty specialtyid
	 * parameter.
	 */
	private int specialtyId;
	private LawCaseListView lawCaseListView;
	/**
	 * Holds only the latest received page, because initListView replaces it rather than merging,
	 * so the paging cursor comes from that page alone.
	 */
	private List<LawCase> lawCaseList = new ArrayList<LawCase>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.law_case_classification_page);
		findViews();
		bindEvents();
		initSecondTopToolbar();
		setAdapter();
		// The list stays hidden until the first load makes it visible.
		lawCaseListView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume(){
		super.onResume();
		// FxApp.lawCase is set by the detail screen when it shows a case; clearing it after use
		// stops the same case being pushed into the list again on a later resume.
		lawCaseListView.updateLawCaseInListView(FxApp.lawCase);
		FxApp.lawCase = null;
	}

	private void setAdapter(){
		// Specialties with parent id 0 fill the first spinner.
		List<Specialty> specialties = SpecialtyDao.selectSpecialtyByParentId(this,0);
		List<String> spe = new ArrayList<String>();
		for(Specialty s : specialties){
			spe.add(s.getSpecialtyname());
		}
		// ArrayAdapter shows each Specialty through its toString.
		ArrayAdapter<Specialty> adapter = new ArrayAdapter<Specialty>(this, android.R.layout.simple_spinner_item,specialties);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		specialtySpinner1.setAdapter(adapter);
		specialtySpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Specialty value = (Specialty) parent.getItemAtPosition(position);
				Log.d("spinner1_selectedSpecialtyValue:",value.getSpecialtyname());
				Log.d("spinner1_selectedSpecialtyID:",value.getSpecialtyid() + "");
				// Each parent selection builds a new adapter and listener for the child spinner,
				// so specialtyId follows the child list of the newly chosen parent.
				changeSpinner2(parent.getContext(), value.getSpecialtyid());

			}

			private void changeSpinner2(Context context, int id) {
				List<Specialty> specialtiesChild = SpecialtyDao.selectSpecialtyByParentId(LawCaseClassificationActivity.this,id);
				ArrayAdapter<Specialty> a = new ArrayAdapter<Specialty>(
						context,android.R.layout.simple_spinner_item,specialtiesChild);
				a.setDropDownViewResource(R.layout.spinner_item);
				specialtySpinner2.setAdapter(a);
				specialtySpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						Specialty value = (Specialty) parent.getItemAtPosition(position);
						Log.d("spinner2_selectedValue:",value.getSpecialtyname());
						Log.d("spinner2_selectedValue:",value.getSpecialtyid() + "");
						specialtyId = value.getSpecialtyid();
						Log.d("specialtyId:",""+specialtyId);
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						Log.d("child_spinner","子分类未选");
						// -1 makes later queries send "&specialtyid=" with no value.
						specialtyId = -1;
						Log.d("specialtyId:",""+specialtyId);
					}
				});
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Log.d("father_spinner","父分类未选");
			}
		});
	}

	public void findViews() {
		backBtn = (Button) findViewById(R.id.backBtn);
		refreshBtn = (Button) findViewById(R.id.refreshBtn);
		pageTitleTv = (TextView)findViewById(R.id.title);
		pageTitleTv.setText("法律案例");

		lawCaseListView = (LawCaseListView) findViewById(R.id.law_case_classification_list_view);
		queryButton = (Button) findViewById(R.id.query_button);
		specialtySpinner1 = (Spinner) findViewById(R.id.classification_spinner1);
		specialtySpinner2 = (Spinner) findViewById(R.id.classification_spinner2);
	}

	public void bindEvents() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh resets the list adapter before reloading; loadLawCaseList then also
				// clears the view.
				lawCaseListView.resetAdapter();
				loadLawCaseList();
			}
		});

		queryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("queryButton clicked.","queryButton clicked");
				loadLawCaseList();
			}
		});

			// Retry repeats the full first-page load with the current specialtyId.
			lawCaseListView.retryTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadLawCaseList();
				}
			});

		// The list footer acts as a "load more" button for the next page.
		lawCaseListView.footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("clicked the more item");
				loadLawCaseListMore();
			}
		});
	}

	private void initSecondTopToolbar() {
		TextView classification = (TextView) findViewById(R.id.law_case_classification);
		// Marks the classification tab as the current one; the other two tabs open their own
		// activities.
		classification.setBackgroundResource(R.drawable.s_title_sel_bg);
		TextView spot_news = (TextView) findViewById(R.id.law_case_spot_news);
		spot_news.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LawCaseClassificationActivity.this, LawCaseSpotNewsActivity.class);
				startActivity(intent);
			}
		});
		TextView search = (TextView) findViewById(R.id.law_case_search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LawCaseClassificationActivity.this, LawCaseSearchActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Shows the list with a progress layout and requests the first page. For example, specialtyId
	 * 7 appends "&specialtyid=7" to the interface URL. The handler is created here, and Connection
	 * runs the request on a new thread.
	 */
	public void loadLawCaseList() {
		lawCaseListView.setVisibility(View.VISIBLE);
		lawCaseListView.clearListView();
		lawCaseListView.showProgressLayout();
		InterfaceUrl url = InterfaceUtil.GET_LAW_CASE_LIST_BY_SPECIALTY;
		Msg msg = new Msg();
		Log.d("specialtyId",""+specialtyId);
		if(specialtyId >= 0){
			msg.setUrl(url.getUrl() + "&specialtyid=" + specialtyId);
		}else{
			msg.setUrl(url.getUrl() + "&specialtyid=");
		}
		msg.setMethod(url.getMethod());
		LawCaseHandler handler = new LawCaseHandler(this, LawCaseHandler.LAW_CASE_LIST_ACTIVITY);
		new Thread(new Connection(msg, handler)).start();
	}


	/**
	 * 法律案例分类 加载更多操作
	 */
	public void loadLawCaseListMore() {
		// Keeps the loaded rows and only shows a loading footer, then adds lcid from
		// getEarliestLCID. For example, specialtyId 7 with a last case id of 120 appends
		// "&specialtyid=7&lcid=120". An empty page gives "&lcid=".
		lawCaseListView.showLoadingLayoutInFooter();
		InterfaceUrl url = InterfaceUtil.GET_LAW_CASE_LIST_BY_SPECIALTY;
		Msg msg = new Msg();
		if(specialtyId >= 0){
			msg.setUrl(url.getUrl() + "&specialtyid=" + specialtyId + "&lcid=" + getEarliestLCID());
		}else{
			msg.setUrl(url.getUrl() + "&specialtyid=" + "&lcid=" + getEarliestLCID());
		}
		msg.setMethod(url.getMethod());
		LawCaseHandler handler = new LawCaseHandler(this, LawCaseHandler.LAW_CASE_LIST_ACTIVITY);
		new Thread(new Connection(msg, handler)).start();
	}

	/**
	 * Returns the id of the last element of the latest page as a string, or "" when no page or an
	 * empty page is held.
	 */
	public String getEarliestLCID() {
		String lcid = "";
		if (lawCaseList != null && lawCaseList.size() > 0) {
			lcid = lawCaseList.get(lawCaseList.size() - 1).getLawCaseId() + "";
			Log.d("lcid", lcid);
		}
		return lcid;
	}

	public void initListView(List<LawCase> lawCaseList) {
		// The toast does not stop the method: even an empty page replaces lawCaseList, so the next
		// lcid becomes empty.
		if (lawCaseList == null || lawCaseList.size() == 0) {
			Toast.makeText(this, "没有搜索到符合条件的法律法规", Toast.LENGTH_LONG).show();
		}
		this.lawCaseList = lawCaseList;
		lawCaseListView.setVisibility(View.VISIBLE);
		lawCaseListView.addToListView(lawCaseList, LawCaseListView.BOTTOM);
	}

	public void showTryAgainLayout() {
		lawCaseListView.showRetryLayout();
	}
}
