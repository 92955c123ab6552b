/*
 * Lists the laws filed under a chosen specialty, a page at a time. Two cascading spinners come
 * from SpecialtyDao: the first holds specialties with parent id 0, and the second holds the
 * children of the first spinner's choice. The second spinner's choice sets specialtyId. Query,
 * refresh and retry call loadLaws, which clears the list and requests page 1. The footer calls
 * loadLawsMore, which requests page currentPage + 1. Results reach addToLawListView through
 * LawListHandler, which appends them and advances currentPage. onResume applies any law the detail
 * screen left in FxApp.law to the list.
 */
package com.raltaro.fx.activities.lawActivities;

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
import com.raltaro.fx.domain.Law;
import com.raltaro.fx.domain.Specialty;
import com.raltaro.fx.handlers.LawListHandler;
import com.raltaro.fx.views.listViews.LawListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 法律法规专业分类
 */
public class LawsClassificationActivity extends FxActivity {

	public static final String activityId = "LawsClassificationActivity";

	// 顶端按钮
	private Button backBtn;
	private TextView pageTitleTv;// 标题
	private Button refreshBtn;

	// 最新动态、首页、专业法规按钮
	private TextView newLawsTv;
	private TextView searchLawsTv;
	private TextView specialtyLawsTv;

	// 选择专业按钮
	private Spinner specialtySpinner1;
	private Spinner specialtySpinner2;
	// 放此专业类下所收录的法律法规
	private LawListView lawListView;
	// 查询按钮
	private Button queryButton;

	// 保存搜索到的法律法规列表
	private List<Law> lawList = new ArrayList<Law>();
	// 保存当前页码
	private int currentPage = 0;
	// 所选专业id
	private int specialtyId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.laws_classification_page);
		findViews();
		bindEvents();
		setAdapter();
		// The list stays hidden until the first query makes it visible.
		lawListView.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onResume() {
		super.onResume();
		// FxApp.law is set by LawItemInfActivity.setData. It is cleared after use so the same law
		// is not applied again on the next resume.
		lawListView.updateLawInListView(FxApp.law);
		FxApp.law = null;
	}

	private void findViews() {
		// 返回
		backBtn = (Button) this.findViewById(R.id.backBtn);
		refreshBtn = (Button) this.findViewById(R.id.refreshBtn);

		// 标题
		pageTitleTv = (TextView) this.findViewById(R.id.title);
		pageTitleTv.setText("法律法规");

		// 顶部按钮
		newLawsTv = (TextView) this.findViewById(R.id.new_laws);
		searchLawsTv = (TextView) this.findViewById(R.id.search_laws);
		specialtyLawsTv = (TextView) this.findViewById(R.id.specialty_laws);
		specialtyLawsTv.setBackgroundResource(R.drawable.s_title_sel_bg);

		// 保存本专业类所搜索到的法律法规
		lawListView = (LawListView) this
				.findViewById(R.id.laws_classification_list_view);
		lawListView.showMsgInFooter();

		// 查询按钮
		queryButton = (Button) this.findViewById(R.id.query_button);

		specialtySpinner1 = (Spinner) this
				.findViewById(R.id.classification_spinner1);
		specialtySpinner2 = (Spinner) this
				.findViewById(R.id.classification_spinner2);

	}

	private void bindEvents() {

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LawsClassificationActivity.this.finish();
			}
		});

		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadLaws();
				Toast.makeText(LawsClassificationActivity.this, "正在刷新",
						Toast.LENGTH_SHORT).show();
			}
		});

		// 最新动态部分
		newLawsTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LawsClassificationActivity.this,
						LawsSpotNewsActivity.class);
				startActivity(intent);
			}
		});

		// 法规搜索部分
		searchLawsTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LawsClassificationActivity.this,
						LawsActivity.class);
				startActivity(intent);
			}
		});

		// 查询按钮监听事件
		queryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d("queryButton clicked.", "queryButton clicked");
				loadLaws();
			}
		});

		// 设置"重试"点击监听
		lawListView.retryTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadLaws();
			}
		});

		// 设置"更多"点击监听
		lawListView.footerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("clicked the more item");
				loadLawsMore();
			}
		});
	}

	/**
	 * Starts a new search: clears the list, shows progress and resets currentPage to 0. After the
	 * first non-empty page arrives, addToLawListView raises currentPage to 1, matching the page=1
	 * requested here.
	 */
	private void loadLaws() {
		// 清空当前屏的导向Adapter
		lawListView.clearListView();
		lawListView.showMsgInFooter();

		// 更新当前页码
		currentPage = 0;


		lawListView.setVisibility(View.VISIBLE);
		lawListView.showProgressLayout();

		InterfaceUrl url = InterfaceUtil.GET_LAW_BY_SPECIALTY;

		Msg msg = new Msg();
		msg.setMethod(url.getMethod());
		msg.setUrl(url.getUrl() + "&specialtyid=" + specialtyId + "&page=1");

		LawListHandler handler = new LawListHandler(this, LawListHandler.LAW_SEARCH_RESULT);
		new Thread(new Connection(msg, handler)).start();
	}

	private void loadLawsMore() {
		Log.d("LawsClassification", "More clicked.");

		InterfaceUrl url = InterfaceUtil.GET_LAW_BY_SPECIALTY;

		Msg msg = new Msg();
		msg.setMethod(url.getMethod());
		msg.setUrl(url.getUrl() + "&specialtyid=" + specialtyId + "&page="
				+ (currentPage + 1));

		// 从更多按钮中获取数据时what为4
		LawListHandler handler = new LawListHandler(this, LawListHandler.LAW_LIST_OLDER);
		new Thread(new Connection(msg, handler)).start();
	}

	private void setAdapter() {

		// 获取父分类id为0的所有专业
		List<Specialty> specialties = SpecialtyDao.selectSpecialtyByParentId(
				this, 0);
		List<String> spe = new ArrayList<String>();
		for (Specialty s : specialties) {
			spe.add(s.getSpecialtyname());
		}
		// The adapter holds Specialty objects rather than names, so each row shows the item's
		// toString(), and the listeners can read the id straight from the selected item.
		ArrayAdapter<Specialty> adapter = new ArrayAdapter<Specialty>(this,
				android.R.layout.simple_spinner_item, specialties);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		specialtySpinner1.setAdapter(adapter);

		specialtySpinner1
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// 获取spinner1分类及id号
						Specialty value = (Specialty) parent
								.getItemAtPosition(position);
						Log.d("spinner1_selectedSpecialtyValue:",
								value.getSpecialtyname());
						Log.d("spinner1_selectedSpecialtyID:", "" + value.getSpecialtyid());

						// 根据所选分类来确定二级spinner显示的内容
						changeSpinner2(parent.getContext(),
								value.getSpecialtyid());
					}

					// Each first-level selection builds a fresh adapter and a fresh listener for
					// the second spinner from that parent's children.
					private void changeSpinner2(Context context, int id) {
						List<Specialty> specialtiesChild = SpecialtyDao
								.selectSpecialtyByParentId(
										LawsClassificationActivity.this, id);
						ArrayAdapter<Specialty> a = new ArrayAdapter<Specialty>(
								context, android.R.layout.simple_spinner_item,
								specialtiesChild);
						a.setDropDownViewResource(R.layout.spinner_item);
						specialtySpinner2.setAdapter(a);
						specialtySpinner2
								.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										Specialty value = (Specialty) parent
												.getItemAtPosition(position);
										Log.d("spinner2_selectedValue:",
												value.getSpecialtyname());
										Log.d("spinner2_selectedValue:", ""
												+ value.getSpecialtyid());

										// 将需查询的specialtyId定为二级spinner选择结果
										specialtyId = value.getSpecialtyid();
										Log.d("specialtyId:", "" + specialtyId);
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> parent) {
										Log.d("child_spinner", "子分类未选");
										// 未选子分类则设定specialtyId为-1
										specialtyId = -1;
										Log.d("specialtyId:", "" + specialtyId);
									}
								});
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						Log.d("father_spinner", "父分类未选");
					}
				});
		// 加载完毕后默认不选中
		specialtySpinner1.setSelection(-1);
		specialtySpinner2.setSelection(-1);

	}

	/**
	 * 往法律法规列表中不断添加记录
	 * 
	 * @param lawList
	 */
	public void addToLawListView(List<Law> lawList, int what) {
		// 设置进度条不可见，显示列表
		lawListView.setVisibility(View.VISIBLE);
		this.lawList.addAll(lawList);

		// A non-empty page advances currentPage and is appended at the bottom of the list.
		if (lawList != null && lawList.size() > 0) {

			// 更新当前页
			currentPage++;

			lawListView.addToListView(lawList, LawListView.BOTTOM);
		} else {
			Toast.makeText(this, "没有搜索到符合条件的法律法规",
					Toast.LENGTH_LONG).show();
			
			// An empty first-page search switches the list view back to its normal display; an
			// empty "more" reply only shows the toast.
			if (what == LawListHandler.LAW_SEARCH_RESULT) {
				// 显示正常信息
				lawListView.showListView();
			}
		}
		
		//若所查询信息小于10条，隐藏"更多"
		if(lawList.size() < LawListView.ONE_PAGE_SEIZE){
			lawListView.hideFooter();
		}

	}

	/**
	 * 显示重试
	 */
	public void showRetryLayout() {
		// The retry view's listener, bound in bindEvents, restarts the search from page 1 through
		// loadLaws.
		lawListView.showRetryLayout();
	}

}
