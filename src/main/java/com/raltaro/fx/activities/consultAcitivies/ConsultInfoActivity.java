/*
 * Shows one consult and its answers in a single ListView: the consult sits in a header row and the
 * answers fill the rows below through an adapter over listItem. onCreate builds the views and the
 * adapter. Each onResume reads the consultId extra and sends the consult-info request on a new
 * thread with a ConsultAndAnswerHandler. addToView takes a Consult, fills the header through
 * initConsultLayout and rebuilds the rows through initAnswerListView. The reply bar is visible
 * only to a logged-in lawyer, and only while the consult has no answer text.
 */
package com.raltaro.fx.activities.consultAcitivies;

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
import android.widget.Toast;

import com.raltaro.fx.R;
import com.raltaro.fx.activities.FxActivity;
import com.raltaro.fx.activities.FxApp;
import com.raltaro.fx.activities.askActivities.AnswerActivity;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.domain.Answer;
import com.raltaro.fx.domain.Consult;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.handlers.ConsultAndAnswerHandler;
import com.raltaro.fx.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsultInfoActivity extends FxActivity {

	private Button backBtn;
	private ListView answerListView;
	private LinearLayout askLayout;
	private LinearLayout replyLayout;
	private TextView replyBtn;
	private TextView pageTitleTv;
	
	private ImageView userImgIv;
	private TextView userNameTv;
	private TextView userDetailBtn;
	private TextView titleTv;
	private TextView introTv;
	private TextView phoneTv;
	private TextView dateTv;
	private TextView countTv;
	
	// list view 数据
	private List<Answer> answerList = new ArrayList<Answer>();// 回答列表
	/**
	 * Row maps for the adapter, keyed by the strings in mapIdArr. This is the adapter's backing
	 * list, so it is cleared and refilled in place, never replaced.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter listItemAdapter;
	
	/**
	 * Parsed from the consultId extra in onResume and sent on as the askId extra when a lawyer
	 * taps reply.
	 */
	private int consultId;
	/**
	 * Fallback name from the launching intent, used by initConsultLayout when the consult carries
	 * no user name.
	 */
	private String userName;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_info_page);
		// findViews must run before setAdapter, because setAdapter uses answerListView and
		// askLayout, which findViews assigns.
		findViews();
		setAdapter();

		// 咨询本身没有用户名时显示的用户名
		userName = getIntent().getStringExtra("userName");
	}

	private void setAdapter() {
		// The header is added before setAdapter, since on older Android versions adding a header
		// after setAdapter throws.
		answerListView.addHeaderView(askLayout); // 作为问题信息

		// Each key is bound to the view id at the same index in the int array below, so the two
		// arrays must keep the same length and order.
		String[] mapIdArr = {"user_img", "member_id","user_name", "intro", 
				"date", "lawyer_phone"};
		listItemAdapter = new AnswerAdapter(this,
				listItem, R.layout.answer_list_item, mapIdArr,new int[] { 
						R.id.user_img, R.id.member_id,
                        R.id.user_name, R.id.intro, 
						R.id.date, R.id.lawyer_phone});
		answerListView.setAdapter(listItemAdapter);
	}


	private void findViews() {
		backBtn = (Button)findViewById(R.id.backBtn);
		answerListView = (ListView)findViewById(R.id.answer_list);
		replyLayout = (LinearLayout)findViewById(R.id.reply_layout);
		replyBtn = (TextView)findViewById(R.id.reply_btn);
		pageTitleTv = (TextView)findViewById(R.id.title);
		pageTitleTv.setText("咨询详情及回复");
		findViewById(R.id.refreshBtn).setVisibility(View.GONE);
		
		// Inflated with no parent so it can become the list header; initConsultLayout later finds
		// the consult views inside it.
		askLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.ask_view, null);
		
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConsultInfoActivity.this.finish();
			}
		});
		// Non-lawyers, and screens with no logged-in user, start with the reply bar hidden and
		// never get the reply listener.
		Member currentUser = FxApp.getInstance().getCurrentUser();
		if(currentUser == null || !currentUser.isLawyer()){
			replyLayout.setVisibility(View.GONE);
		}else{
			replyBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ConsultInfoActivity.this,AnswerActivity.class);
					intent.putExtra("askId", ""+consultId);
					intent.putExtra("type", 2); // 回答类型：一对一咨询
					startActivity(intent);
				}
			});
		}
	}

	/* 显示从后台取来的数据 */
	public void addToView(Consult consult) {
		if(consult != null){
			// A non-blank anIntro becomes a single answer built from the consult lawyer's member id
			// and lawyer name, and it replaces answerList. Otherwise answerList keeps its earlier
			// contents.
			if(consult.getAnIntro() != null && ! "".equals(consult.getAnIntro())){
				List<Answer> answers = new ArrayList<Answer>();
				Answer answer = new Answer();
				answer.setMemberId(consult.getLawyerMemberId());
				answer.setIntro(consult.getAnIntro());
				answer.setLawyerUserName(consult.getLawyerName());
				answers.add(answer);
				this.answerList = answers;
			}
			// The header is filled before the rows. Its count shows answerList.size(), which can
			// only be 0 or 1, because answerList starts empty and is only ever replaced by the
			// one-answer list above.
			initConsultLayout(consult);
			initAnswerListView(this.answerList);
		}else{
			Toast.makeText(this, "载入失败", Toast.LENGTH_LONG).show();
		}
	}

	/* 初始化ask_view到咨询问题布局 */
	private void initConsultLayout(Consult consult) {
		// Captured as a final local so both profile listeners below can use it.
		final int userId = consult.getMemberId();
		userImgIv = (ImageView)askLayout.findViewById(R.id.user_img);
		userNameTv = (TextView)askLayout.findViewById(R.id.user_name);
		userDetailBtn = (TextView)askLayout.findViewById(R.id.detail);
		titleTv = (TextView)askLayout.findViewById(R.id.ask_title);
		introTv = (TextView)askLayout.findViewById(R.id.intro);
		phoneTv = (TextView)askLayout.findViewById(R.id.phone);
		dateTv = (TextView)askLayout.findViewById(R.id.date);
		countTv = (TextView)askLayout.findViewById(R.id.count);
		
		userImgIv.setImageResource(R.drawable.default_user_img);
		// The name falls back from the consult's user name to the userName extra, then to an empty
		// string. For example, a blank consult name with the extra "guest" shows "guest".
		if(Utils.isBlank(consult.getUserName())){
			if(Utils.isBlank(userName)){
				userNameTv.setText("");
			}else{
				userNameTv.setText(userName);
			}
		}else{
			userNameTv.setText(consult.getUserName());
		}		
		titleTv.setText(consult.getTitle());
		introTv.setText(consult.getIntro());
		phoneTv.setText(consult.getPhone());
		dateTv.setText(consult.getDatetime());
		countTv.setText(""+answerList.size());
		Member lawyer = FxApp.getInstance().getCurrentUser();
		// Once data arrives this re-decides the reply bar: an answered consult hides it even for a
		// lawyer.
		if(Utils.isBlank(consult.getAnIntro()) && lawyer != null && lawyer.isLawyer()){
			replyLayout.setVisibility(View.VISIBLE);
		}else{
			replyLayout.setVisibility(View.GONE);
		}
		userDetailBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("member id",""+userId);
				Intent intent = new Intent(ConsultInfoActivity.this, UserInfoActivity.class);
				intent.putExtra("memberId", ""+userId);
				startActivity(intent);
			}
			
		});
		userImgIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConsultInfoActivity.this, UserInfoActivity.class);
				intent.putExtra("memberId", ""+userId);
				startActivity(intent);
			}
		});
	}
	
	
	private void initAnswerListView(List<Answer> answers){
		System.out.println("answer list size :"+answers.size());
		// Clearing first stops repeated loads, one per onResume, from stacking duplicate rows.
		listItem.clear();
		HashMap<String, Object> map;
		for (Answer answer : answers) {
			map = new HashMap<String, Object>();
			map.put("user_img", R.drawable.moren);
			// The member id is bound as text into R.id.member_id, and AnswerAdapter.getView reads
			// it back from that view to know whose profile to open.
			map.put("member_id", answer.getMemberId());
			map.put("user_name", answer.getLawyerUserName());
			map.put("intro",answer.getIntro());
			// A null phone still produces the label, followed by an empty value.
			map.put("lawyer_phone","联系电话：  "+(answer.getLawyerPhone() == null ? "" : answer.getLawyerPhone()));
			map.put("date",answer.getDatetime());
			
			listItem.add(map);

		}
		// This works only because listItem is the same list object handed to the adapter in
		// setAdapter.
		listItemAdapter.notifyDataSetChanged();// 通知listView数据发生变化,刷新列表
	}
	
	@Override
	public void onResume(){
		super.onResume();
		String consultIdStr = this.getIntent().getStringExtra("consultId");
		// With a missing or empty consultId extra, no request is made. Otherwise every resume
		// repeats the request, so coming back from AnswerActivity reloads the consult.
		if(consultIdStr != null && !"".equals(consultIdStr)){
			consultId = Integer.parseInt(consultIdStr);
			InterfaceUrl url = InterfaceUtil.GET_CONSULT_INFO;
			Msg msg = new Msg();
			// For example, a consultId of "42" appends "&consultId=42" to the interface URL.
			msg.setUrl(url.getUrl()+"&consultId="+consultIdStr);
			msg.setMethod(url.getMethod());
			ConsultAndAnswerHandler handler = new ConsultAndAnswerHandler(this,ConsultAndAnswerHandler.CONSULT_INFO);
			new Thread(new Connection(msg, handler)).start();
		}
	}
	
	/**
	 * Binds rows as SimpleAdapter does, then adds a profile click to each row's user image.
	 */
	public class AnswerAdapter extends SimpleAdapter{
		public AnswerAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            
            LinearLayout itemLayout = (LinearLayout)view.findViewById(R.id.answer_item);
            TextView memberIdTv = (TextView)itemLayout.findViewById(R.id.member_id);
            // The id comes from the row just bound by super.getView, so it matches this position.
            final String memberId = memberIdTv.getText().toString();
            ImageView userImg = (ImageView)itemLayout.findViewById(R.id.user_img);
            // The listener is set on every getView call because rows are recycled through
            // convertView. Setting it only once would leave a reused row opening the previous
            // member's profile.
            userImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ConsultInfoActivity.this, UserInfoActivity.class);
					intent.putExtra("memberId", memberId);
					startActivity(intent);
					
				}
			});

            return view;
        }
	}

}
