/*
 * Parses a reply holding one case and its follow-up attention entries, then hands both to the case
 * detail screen. The data is expected as a JSON list of maps: element 0 holds key "case" and
 * element 1 holds key "atetention_case".
 */
package com.raltaro.fx.handlers.caseHandlers;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raltaro.fx.activities.caseActivities.CaseItemInfoActivity;
import com.raltaro.fx.domain.Attention;
import com.raltaro.fx.domain.Case;
import com.raltaro.fx.handlers.AbstractResultHandler;
import com.raltaro.fx.utils.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CaseAndAttentionHandler extends AbstractResultHandler {
	public CaseAndAttentionHandler(Activity activity, int what) {
		super(activity, what);
	}

	@Override
	public void success(Result result) {

		String json = result.getData();
		Case c = new Case();
		List<Attention> attentionList = new ArrayList<Attention>();

		try {
			// A parse failure, missing key or short list jumps to the catch, which shows a toast.
			// The screen is still called afterwards, with the empty Case unless it was already
			// parsed, and with whatever attentions were added before the failure.
			List<Map<String, List<Object>>> oblist = JSON
					.parseObject(json,
							new TypeReference<List<Map<String, List<Object>>>>() {
							});
			if (oblist != null) {
				//案例
				List<Object> obc = oblist.get(0).get("case");
				// Only the first element of the "case" list is used; it is turned back into text
				// with toString and parsed again as a Case.
				c = JSON.parseObject(obc.get(0).toString(), Case.class);
				
				//跟进
				List<Object> obAt = oblist.get(1).get("atetention_case");
				for (int i = 0; i < obAt.size(); i++) {
					Attention a = JSON.parseObject(obAt.get(i)
							.toString(), Attention.class);
					attentionList.add(a);
				}
			} else {
				System.out.println("list is null");
			}
		} catch (Exception e) {
			Toast.makeText(activity, "载入失败", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

		for (Attention a : attentionList) {
			System.out.println(a.getIntro());
		}

		((CaseItemInfoActivity) activity).initListView(c,attentionList);
	}
}
