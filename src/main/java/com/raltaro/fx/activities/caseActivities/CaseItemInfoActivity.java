/*
 * Shows one case together with the replies lawyers posted on it, and lets a lawyer who has not yet
 * replied open the reply form. onCreate looks up the views and installs the adapter, with the
 * inflated case block as the list header. onResume reads the case id extra and starts a background
 * request with it; with no id it shows an empty Case and no replies at once. initListView fills
 * the screen: it stores the case and replies in fields, fills the header, rebuilds the reply rows
 * in listItem, and then decides whether the reply layout is shown.
 */
package com.raltaro.fx.activities.caseActivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.domain.Attention;
import com.raltaro.fx.domain.Case;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.handlers.caseHandlers.CaseAndAttentionHandler;
import com.raltaro.fx.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaseItemInfoActivity extends FxActivity {

	private ListView attentionListView; // 回复列表
	private Button btnBack; // 返回按钮
	private TextView tvPageTitle; // 页面标题
	private LinearLayout caseLayout; // 案件布局
	private LinearLayout replyLayout; // 回复布局
	/**
	 * Set from the intent in onResume and set again from the loaded case in initListView; the
	 * reply form receives this value.
	 */
	private int caseId; // 案件id
	private Case theCase; // 案件实体
	private List<Attention> attentionList; // 回复实体列表

	/**
	 * Labels from the contact_times array, indexed by the case's pick number; initReplyLayout also
	 * tries to read the chosen label as a reply limit.
	 */
	private String[] contactTimes; // 保存选择联系次数

	/**
	 * Bound to listItem, so initAttentionListView refills that same list in place and notifies
	 * this adapter instead of creating a new one.
	 */
	private SimpleAdapter listItemAdapter; // 回复适配器
	// 在listView里显示的信息集合
	private ArrayList<HashMap<String, Object>> listItem = 
		new ArrayList<HashMap<String, Object>>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.case_item_info_page);

		// 获取联系次数数组
		contactTimes = getResources().getStringArray(R.array.contact_times);
		
		// findViews must run before setAdapter, because setAdapter adds caseLayout as the list
		// header and caseLayout exists only after findViews inflates it.
		findViews();
		setAdapter();
	}

	/**
	 * 查询案件和对应的回复
	 */
	@Override
	public void onResume() {
		// Runs every time the page comes back to the front, so the case and its replies are
		// fetched again, for example after the user returns from the reply form.
		super.onResume();

		// 获得前一页传来的案件ID，通过案件ID查询并构建案件布局block
		Intent intent = getIntent();
		String caseIdString = intent.getStringExtra("caseId");
		// A missing or empty id skips the request and renders a blank Case with an empty reply
		// list, so the later reply-count checks still get a non-null list.
		if (caseIdString != null && !"".equals(caseIdString)) {
			caseId = Integer.parseInt(caseIdString);
			
			// 根据案件id查询案件
			InterfaceUrl url = InterfaceUtil.GET_CASE_BY_CASE_ID;
			Msg msg = new Msg();
			// The case id is appended to the interface URL as one more query parameter joined with
			// '&'.
			msg.setUrl(url.getUrl() + "&caseId=" + caseIdString);
			msg.setMethod(url.getMethod());

			// The handler is built here on the UI thread with this activity and a message type of
			// 0, and the request itself runs on a new thread.
			CaseAndAttentionHandler handler = new CaseAndAttentionHandler(this, 0);
			new Thread(new Connection(msg, handler)).start();
		}else{
			initListView(new Case(), new ArrayList<Attention> ());		
		}
	}

	/**
	 * 查找View
	 */
	private void findViews() {
		btnBack = (Button) findViewById(R.id.backBtn);
		tvPageTitle = (TextView) findViewById(R.id.title);
		tvPageTitle.setText("案件委托详情");
		
		// 不显示刷新按钮
		findViewById(R.id.refreshBtn).setVisibility(View.GONE);
		
		// Inflated with no parent, so it is a standalone view that becomes the list header; every
		// case field is looked up inside it, not in the activity layout.
		caseLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.case_info_view, null);

		attentionListView = (ListView) findViewById(R.id.attention_list);
		// Stays hidden until initReplyLayout decides that the current user may reply.
		replyLayout = (LinearLayout) findViewById(R.id.attention_layout);
		// 默认隐藏回复布局
		replyLayout.setVisibility(View.GONE);

		// 为返回按钮添加监听器
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 为ListView设置适配器
	 */
	private void setAdapter() {
		// 添加案件布局到Listview
		attentionListView.addHeaderView(caseLayout);

		// 添加回复到listView
		String[] mapIdArr = new String[] { "user_img", "member_id",
				"lawyer_id", "lawyer_name", "attention_id", "intro", "fee" };

		// The order must match mapIdArr, because SimpleAdapter binds the i-th key to the i-th view
		// id; for example, "fee" fills R.id.fee.
		int[] resIdArr = new int[] { R.id.user_img, R.id.member_id,
				R.id.lawyer_id, R.id.lawyer_name, R.id.attention_id,
				R.id.intro, R.id.fee };

		listItemAdapter = new AnswerAdapter(this, listItem, // listItem数据源
				R.layout.atetention_item, // ListItem的XML布局
				mapIdArr, // map中的键
				resIdArr // 列表项布局中与键对应的控件ID
		);
		// 添加并且显示
		attentionListView.setAdapter(listItemAdapter);
	}

	/**
	 * 初始化视图
	 * 
	 * @param aCase
	 *            案件
	 * @param attentionList
	 *            案件对应的回复列表
	 */
	public void initListView(Case aCase, List<Attention> attentionList) {
		// Kept in fields because initReplyLayout and the reply click listener read theCase,
		// attentionList and caseId after this method returns. For that reason initReplyLayout is
		// called last.
		this.theCase = aCase;
		this.caseId = aCase.getCaseId();
		this.attentionList = attentionList;

		// 初始化案件布局
		initCaseLayout(aCase);

		// 初始化回复列表
		initAttentionListView(attentionList);

		// 初始化回复布局
		initReplyLayout();
	}

	/**
	 * 初始化案件布局
	 *
	 * @param theCase
	 *            要显示在案件布局的案件
	 */
	private void initCaseLayout(Case theCase) {
		// Final so that both click listeners below can capture it; the user name link and the
		// image open the same user page with this id.
		final int userId = theCase.getMemberId();
		// 查找案件布局中的View
		ImageView userImgIv = (ImageView) caseLayout.findViewById(R.id.user_img);
		TextView tvUserName = (TextView) caseLayout
				.findViewById(R.id.user_name); // 用户名
		TextView userDetailBtn = (TextView) caseLayout.findViewById(R.id.detail); // 查看用户详情按钮
		TextView tvTitle = (TextView) caseLayout
				.findViewById(R.id.case_title); // 案件标题			
		TextView tvIntro = (TextView) caseLayout.findViewById(R.id.intro); // 案件描述
		TextView tvCaseTime = (TextView) caseLayout
				.findViewById(R.id.case_time); // 案件时间
		TextView tvCity = (TextView) caseLayout.findViewById(R.id.city); // 城市
		TextView tvAmount = (TextView) caseLayout.findViewById(R.id.amount); // 金额
		TextView tvDateTime = (TextView) caseLayout
				.findViewById(R.id.date_time); // 提交时间
		TextView tvEffectiveTime = (TextView) caseLayout
				.findViewById(R.id.effective_time); // 有效期
		TextView tvContactTimes = (TextView) caseLayout
				.findViewById(R.id.contact_times); // 联系次数
		TextView tvPhone = (TextView) caseLayout.findViewById(R.id.phone); // 联系电话
		TextView tvEmail = (TextView) caseLayout.findViewById(R.id.email); // 其他联系方式

		// 设置图标
		userImgIv.setImageResource(R.drawable.default_user_img);
		// 设置用户名
		tvUserName.setText(theCase.getUserName());
		// 设置标题
		tvTitle.setText(theCase.getTitle());
		// 设置简介
		tvIntro.setText(theCase.getIntro());
		// 设置城市
		tvCity.setText(Utils.getCityAddress(this, theCase.getCityId()));
		// 设置案件发生时间
		tvCaseTime.setText(theCase.getCaseTime());
		// 设置金额
		tvAmount.setText(theCase.getAmount());
		// 设置提交时间
		tvDateTime.setText(theCase.getDatetime());
		// 设置有效期
		tvEffectiveTime.setText(theCase.getEffectiveTime());
		// 设置联系次数
		tvContactTimes.setText(contactTimes[theCase.getPickNumber()]);
		// 设置联系电话
		tvPhone.setText(theCase.getPhone());
		// 设置其他联系方式
		tvEmail.setText(theCase.getEmail());		
		// 为按钮添加监听器
		userDetailBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("member id", "" + userId);
				// 进入用户详情页面
				Intent intent = new Intent(CaseItemInfoActivity.this,
						UserInfoActivity.class);
				// Sent as a string under the key memberId, while reply rows send their id under
				// lawyerMemberId.
				intent.putExtra("memberId", ""+userId);
				startActivity(intent);
			}
		});
		
		userImgIv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// 进入用户详情页面
				Intent intent = new Intent(CaseItemInfoActivity.this,
						UserInfoActivity.class);
				intent.putExtra("memberId", ""+userId);
				startActivity(intent);	
			}
			
		});
	}

	/**
	 * 初始化回复列表
	 * 
	 * @param attentionList
	 *            案件对应的回复列表
	 */
	private void initAttentionListView(List<Attention> attentionList) {
		System.out.println("attention list size :" + attentionList.size());
		// Cleared first, so each reload from onResume replaces the rows instead of appending to
		// them.
		listItem.clear();
		for (Attention attention : attentionList) {
			Log.d("attention", attention.getIntro());
			// 循环执行
			HashMap<String, Object> map = new HashMap<String, Object>();
			// 为map对象赋值
			map.put("user_img", R.drawable.moren);
			// Keys match mapIdArr in setAdapter. The drawable id under user_img becomes the row
			// image, and member_id fills a TextView that AnswerAdapter reads back when the row is
			// drawn.
			map.put("lawyer_id", attention.getLawyerId());
			map.put("member_id", attention.getMemberId());
			map.put("lawyer_name", attention.getLawyerName());
			map.put("intro", attention.getIntro());
			map.put("attention_id", attention.getAttentionId());
			// The fee column is filled from the reply's referee money.
			map.put("fee", attention.getRefereeMoney());
			// 添加map对象
			listItem.add(map);

		}

		// 通知view内容改变
		listItemAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化回复布局
	 */
	private void initReplyLayout() {

		// Zero means no limit. It stays 0 when the chosen label is not a number, and the limit
		// test below applies only when the value is non-zero.
		int contactTimes = 0;
		
		try{
			// The label chosen by the pick number doubles as the maximum reply count. For example,
			// a label of "3" with 3 replies already present hides the reply layout.
			contactTimes = Integer.parseInt(this.contactTimes[theCase.getPickNumber()]);
		}catch(Exception e){
			Log.i("contact times", "contact time "+this.contactTimes[theCase.getPickNumber()]+"不能转换为数字");
		}
		
		// 获取会员信息，如果是律师，则显示回复按钮
		Member member = FxApp.getInstance().getCurrentUser();
		
		// The layout is hidden for a guest, for a member who is not a lawyer, or when a non-zero
		// limit has been reached; with a limit of 0 only the member checks count.
		if (member == null || !member.isLawyer()
				|| (contactTimes != 0 && attentionList.size() >= contactTimes) && contactTimes != 0) {
			replyLayout.setVisibility(View.GONE);
		} else {

			int lawyerId = member.getLawyerId();
			// 判断律师是否已经回复过
			boolean flag = true;
			// Compares each reply's lawyer id with the current lawyer's id. A single earlier reply
			// by this lawyer hides the layout, so the form is offered only to lawyers with no
			// reply on this case.
			for (Attention attention : attentionList) {
				if (attention.getLawyerId() == lawyerId) {
					flag = false;
					break;
				}
			}

			if (flag) {
				// 显示回复按钮
				replyLayout.setVisibility(View.VISIBLE);

				// 为回复布局添加回复跳转监听器
				replyLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 进入提交回复界面
						Intent intent = new Intent(CaseItemInfoActivity.this,
								SubmitAttentionActivity.class);
						// Passes caseId as an int extra, using the value stored from the loaded
						// case in initListView.
						intent.putExtra("caseId", caseId);
						startActivity(intent);
					}

				});
			} else {
				// 已经回复过，隐藏回复布局
				replyLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 适配器，用于为回复列表中的ImageView添加监听器，当用户点击ImageView时，查看回复对应律师的个人信息
	 *
	 */
	public class AnswerAdapter extends SimpleAdapter {

		public AnswerAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The superclass builds or reuses the row and binds the map values, so the member_id
			// TextView already holds this row's id when it is read below.
			View view = super.getView(position, convertView, parent);

			LinearLayout itemLayout = (LinearLayout) view
					.findViewById(R.id.attention_item);

			// 获取律师会员id
			TextView memberIdTv = (TextView) itemLayout
					.findViewById(R.id.member_id);
			// The id is taken from the bound text rather than from listItem, so it is passed on as
			// a string; it is final so that the listener can capture it.
			final String memberId = memberIdTv.getText().toString();

			// 查看用户图标，点击查看个人信息按钮
			ImageView userImg = (ImageView) itemLayout
					.findViewById(R.id.user_img);

			// Set on every getView call, which replaces the listener left on a recycled row, so a
			// tap opens the member shown in this row.
			userImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 进入查看个人信息页面
					Intent intent = new Intent(CaseItemInfoActivity.this,
							UserInfoActivity.class);
					// Uses the key lawyerMemberId, unlike the header's memberId, so the user page
					// receives reply authors under a separate extra.
					intent.putExtra("lawyerMemberId", memberId);
					startActivity(intent);
				}

			});

			return view;
		}
	}
}
