/*
 * Shows one question with its replies: the question is rendered in a header view above a list of
 * answers, and each answer row loads its author's photo in the background. onCreate builds the
 * views and adapter once, while every onResume fetches the question again on a worker thread using
 * the "askId" extra, or shows an empty question when the extra is missing. initListView fills the
 * header and the rows from an Ask and its answers and stores the Ask in FxApp. Tapping the answer
 * button sends a logged-in lawyer whose authentication flag is set in preferences on to
 * AnswerActivity; anyone else gets a dialog.
 */
package com.raltaro.fx.activities.askActivities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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
import com.raltaro.fx.activities.userActivities.LoginActivity;
import com.raltaro.fx.activities.userActivities.RegActivity;
import com.raltaro.fx.activities.userActivities.UserInfoActivity;
import com.raltaro.fx.comm.Connection;
import com.raltaro.fx.comm.InterfaceUrl;
import com.raltaro.fx.comm.InterfaceUtil;
import com.raltaro.fx.comm.Msg;
import com.raltaro.fx.domain.Answer;
import com.raltaro.fx.domain.Ask;
import com.raltaro.fx.domain.Member;
import com.raltaro.fx.handlers.askHandlers.AskHandler;
import com.raltaro.fx.utils.SyncImageLoader;
import com.raltaro.fx.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SquareItemInfActivity extends FxActivity {
	
	private Button backBtn;
	private TextView pageTitleTv;
	
	private LinearLayout askLayout;
	private ImageView userImgIv;
	private TextView userNameTv;
	private TextView userDetailBtn;
	private TextView titleTv;
	private TextView introTv;
	private TextView phoneTv;
	private TextView dateTv;
	private TextView countTv;
	private Button answerBtn;
	
	private ListView answerListView;
	private LinearLayout replyLayout;
	private TextView replyBtn;	
	
	private int askId;
	
	private SimpleAdapter listItemAdapter;
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	
	private SyncImageLoader syncImageLoader;
	
	private List<Answer> answerList;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_item_infpage);	
		// findViews must run before setAdapter, because setAdapter uses answerListView and the
		// inflated askLayout that findViews creates.
		findViews();	
		setAdapter();
		syncImageLoader = new SyncImageLoader();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The request is sent again on every resume, so coming back from AnswerActivity or a
		// profile screen reloads the question and its replies. A non-numeric extra makes parseInt
		// throw.
		String askIdStr = getIntent().getStringExtra("askId");	
		if (askIdStr != null && !"".equals(askIdStr)) {
			askId = Integer.parseInt(askIdStr);
			InterfaceUrl url = InterfaceUtil.GET_ASK_BY_ASKID;
			Msg msg = new Msg();
			msg.setUrl(url.getUrl() + "&askId=" + askIdStr);		
			msg.setMethod(url.getMethod());
			AskHandler handler = new AskHandler(this, AskHandler.SQUARE_ITEM_INFO_ACTIVITY);		
			new Thread(new Connection(msg, handler)).start();
		} else {
			// With no id, the header and list are still initialised from an empty Ask and an empty
			// answer list, so the screen shows blank fields and a count of 0.
			initListView(new Ask(), new ArrayList<Answer>());
		}
		
	}
	
	private void findViews() {	
		backBtn = (Button) findViewById(R.id.backBtn);
		answerListView = (ListView) findViewById(R.id.answer_list);
		
		replyLayout = (LinearLayout) findViewById(R.id.reply_layout);
		replyLayout.setVisibility(View.GONE);
		replyBtn = (TextView) findViewById(R.id.reply_btn);
		
		pageTitleTv = (TextView) findViewById(R.id.title);
		pageTitleTv.setText("咨询及回复");
		findViewById(R.id.refreshBtn).setVisibility(View.GONE);
		
		//ask layout
		askLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ask_view, null);
		
		//listeners
		backBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The reply listener is attached only for members whose category is 2 or 3. In every case
		// the reply layout stays hidden, because it was already set to GONE above.
		Member user = FxApp.getInstance().getCurrentUser();
		if (user != null && (user.getCategory()==2||user.getCategory()==3)) {
			replyBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SquareItemInfActivity.this, AnswerActivity.class);
					intent.putExtra("askId", "" + askId);
					intent.putExtra("type", 1);
					startActivity(intent);
					
				}
			});
		} else {
			replyLayout.setVisibility(View.GONE);
		}
		
	}

	private void setAdapter() {	
		// The header is added before setAdapter, as older ListView versions reject addHeaderView
		// once an adapter is set.
		answerListView.addHeaderView(askLayout);
		
		// Keys pair with the view ids by position. member_id and user_img_url are bound to
		// TextViews so that getView can read the member id and image URL back out of each row.
		String[] keys = new String[]{"user_img_url", "member_id", "user_name", "intro", "date", "lawyer_phone"};
		listItemAdapter = new AnswerAdapter(this,
				listItem,
				R.layout.answer_list_item,
				keys,
				new int[]{R.id.user_img_url, R.id.member_id, 
						  R.id.user_name, R.id.intro, R.id.date, R.id.lawyer_phone} 
				);
		answerListView.setAdapter(listItemAdapter);
	}
	
	public void initListView(Ask ask, List<Answer> answerList) {		
		
		//init ask
		this.askId = ask.getAskId();
		// The answer list must be stored before initAskLayout runs, because that method reads
		// this.answerList.size() for the reply count.
		this.answerList = answerList;		
		initAskLayout(ask);
		
		//init answer list
		initAnswerListView(answerList);		
		
		FxApp.ask = ask;
	}
	
	private void initAskLayout(Ask ask) {
		final int userId = ask.getMemberId();
		
		userImgIv = (ImageView) askLayout.findViewById(R.id.user_img);
		userNameTv = (TextView) askLayout.findViewById(R.id.user_name);
		userDetailBtn = (TextView) askLayout.findViewById(R.id.detail);
		titleTv = (TextView) askLayout.findViewById(R.id.ask_title);
		introTv = (TextView) askLayout.findViewById(R.id.intro);
		phoneTv = (TextView) askLayout.findViewById(R.id.phone);
		dateTv = (TextView) askLayout.findViewById(R.id.date);
		countTv = (TextView) askLayout.findViewById(R.id.count);
		answerBtn = (Button) askLayout.findViewById(R.id.answer_btn);	
		
		//user pic
		userImgIv.setImageResource(R.drawable.default_user_img);
		userNameTv.setText(ask.getUserName());
		titleTv.setText(ask.getTitle());
		introTv.setText(ask.getIntro());
		phoneTv.setText(ask.getPhone());
		dateTv.setText(ask.getDatetime());
		// The count comes from the answers actually received, not from a field of the Ask. That
		// number is also written back into the Ask with setReplies.
		countTv.setText(""+this.answerList.size());
		ask.setReplies(this.answerList.size());
		//listeners
		userDetailBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("member id", ""+userId);
				Intent intent = new Intent(SquareItemInfActivity.this, UserInfoActivity.class);
				intent.putExtra("memberId", ""+userId);
				startActivity(intent);
			}
		});
		userImgIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SquareItemInfActivity.this, UserInfoActivity.class);
				intent.putExtra("memberId", ""+userId);
				startActivity(intent);
			}
		});
		
		answerBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				answer();
			}
		});
	}
	
	private void initAnswerListView(List<Answer> answerList) {
		System.out.println("answer list size :" + answerList.size());
		// The adapter holds this same list object, so it is cleared and refilled in place and then
		// notifyDataSetChanged redraws the rows.
		listItem.clear();
		for(Answer answer : answerList) {
			Log.d("answer", answer.getIntro());
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("user_img_url", Utils.getImageUrl(answer.getPhoto()));
			map.put("member_id", answer.getMemberId());
			map.put("user_name", answer.getLawyerName() + "律师");
			map.put("intro", answer.getIntro());
			map.put("date", answer.getDatetime());
			
			// A missing lawyer phone still produces the label prefix followed by an empty number,
			// so the row never shows "null".
			String phone = "联系电话：  " + (answer.getLawyerPhone() == null ? "" : answer.getLawyerPhone());			
			map.put("lawyer_phone", phone);
			listItem.add(map);
		}
		listItemAdapter.notifyDataSetChanged();
	}
	
	public class AnswerAdapter extends SimpleAdapter {
	
		public AnswerAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
	
		@Override
	    public View getView(int position, View convertView, ViewGroup parent)
		{  		
			View view = super.getView(position, convertView, parent);
			// The row is tagged with its adapter position, which does not count the header. The
			// image listener uses this tag to find the row again when a photo arrives. For
			// example, a row showing position 3 gets the tag Integer 3, and if it is recycled for
			// position 7 its tag becomes 7, so a late image for 3 no longer finds it.
			view.setTag(Integer.valueOf(position));
	    	
	    	LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.answer_item);
	    	//member id
	    	TextView memberIdTv = (TextView) itemLayout.findViewById(R.id.member_id);
	    	// The member id is read from the text that super.getView bound from the "member_id"
	    	// entry, and is captured for the row's click listener.
	    	final String memberId = memberIdTv.getText().toString();
	    	
	    	//user image
	    	ImageView userImg = (ImageView) itemLayout.findViewById(R.id.user_img);
	    	TextView userImgTv = (TextView) itemLayout.findViewById(R.id.user_img_url);
	    	String url = userImgTv.getText().toString();		
			// The position is the key that the loader passes back to imageLoadListener.
			syncImageLoader.loadImage(position, url, imageLoadListener);	
			
			//onclick listener
			itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SquareItemInfActivity.this, UserInfoActivity.class);
					intent.putExtra("memberId", memberId);
					startActivity(intent);
				}
			});
			
			return view;
		}		
	}	
	
	public void answer() {
		Member user = FxApp.getInstance().getCurrentUser();
		if (user == null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage("请先登录或注册。");
			alert.setPositiveButton("律师登录", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();				
					Intent intent = new Intent(SquareItemInfActivity.this, LoginActivity.class);	
					startActivity(intent);
				}
			});
			alert.setNegativeButton("律师注册", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(SquareItemInfActivity.this, RegActivity.class);
					startActivity(intent);
				}
				
			});
			alert.create().show();
		} else {
			SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE); 
			// The authentication flag is stored per member under "<memberID>_authentication" in
			// the "user" preferences. For example, member 42 is checked under "42_authentication",
			// and the flag is false when the key is absent.
			boolean authentication = sharedPreferences.getBoolean(user.getMemberID()+"_authentication", false);
			if(user.isLawyer() && authentication) {			
				Intent intent = new Intent(this, AnswerActivity.class);
				intent.putExtra("askId", ""+askId);
				intent.putExtra("type", 1);
				startActivity(intent);
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setMessage("此功能只限于法讯认证律师会员使用");
				alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alert.create().show();	
			}
		}
	}
	
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			// findViewWithTag returns null when no visible row currently carries this position,
			// because the row scrolled away or was reused. In that case the result is dropped.
			View view = answerListView.findViewWithTag(t);
			if (view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.user_img);
				iv.setImageDrawable(drawable);
			}
		}
		@Override
		public void onError(Integer t) {
			View view = answerListView.findViewWithTag(t);			
			if (view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.user_img);
				// On failure the placeholder is set as the background, not the image drawable, so
				// the default image set by the layout stays in place.
				iv.setBackgroundResource(R.drawable.moren);
			}
		}		
	};
}
