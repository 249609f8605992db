/*
 * Lets the user pick a main roaming-guide topic and then a sub topic from two spinners. It then
 * shows the guide entries for that pair, read from array resources, and posts a report form
 * carrying both topic names to a server. Choosing a main topic fills the second spinner and sets
 * startIndex. Choosing a sub topic adds its position to startIndex to pick a content array, builds
 * Guide objects and renders one ContentTopic per Guide in llGuideFrame. The frame, the Guide list,
 * the context and index are static so that the static reFreshLayout can redraw the list.
 */
package com.jalrolix.roamingapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.model.ContentTopic;
import com.jalrolix.roamingapp.model.Guide;
import com.jalrolix.roamingapp.utils.Utils;
import com.jalrolix.roamingapp.utils.UrlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GuideActivity extends AppCompatActivity{
	
	private LinearLayout llSendMail;
	private Spinner spTopic1;
	private Spinner spTopic2;
	private Button btSendMail;
	private EditText edtEmail;
	private EditText edtContent;
	
	/**
	 * Holds the selector label at position 0 followed by the main topics, so spinner positions
	 * equal list indexes and position 0 means nothing is chosen.
	 */
	private ArrayList<String> listTopicMain;
	/**
	 * Backing list of subTopicAdapter; it is cleared and refilled in place, so the adapter must be
	 * notified after each change.
	 */
	private ArrayList<String> listSubTopic;
	private ArrayAdapter<String> subTopicAdapter;
	/**
	 * Last positions chosen in the two spinners; the send handler requires both to be above 0.
	 */
	private int indexMainTopic;
	private int indexSubTopic;
	/**
	 * Offset written by loadSubTopic for the chosen main topic and added to the sub topic position
	 * to choose the content array id.
	 */
	private int startIndex;
	/**
	 * Written by isValidSendMailForm to carry the reason for the first failed check back to the
	 * click handler.
	 */
	private String validateMessage = "";
	private RequestQueue queue;
	private ProgressDialog prDialog;
	/**
	 * Static so reFreshLayout can reach the frame, the entries and the context without an
	 * instance; onDestroy clears the frame and context.
	 */
	private static LinearLayout llGuideFrame;
	private static List<Guide> listDataHeader;
	private static Context mContext;
	/**
	 * Position of the entry that reFreshLayout draws with show(false); -1 matches no entry.
	 */
	public static int index = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// Set before the listeners are wired, since ContentTopic views and toasts created in them
		// use mContext.
		mContext = GuideActivity.this;
		initActionBar();
		initControls();
		initActions();
		// initData creates listSubTopic and subTopicAdapter, which the spinner listeners use, so
		// it must finish before any selection event reaches them.
		initData();
	}

	@Override
	protected void onDestroy() {
		// Cancels any report request tagged with this activity in sendEmail, so its callbacks do
		// not run against a destroyed activity.
		if (queue != null) {
			queue.cancelAll(this);
		}
		if (prDialog != null) {
			prDialog.dismiss();
		}
		// The statics are cleared only while they still point at this instance, so a newer
		// GuideActivity that already replaced them keeps its references.
		if (mContext == this) {
			mContext = null;
			llGuideFrame = null;
		}
		super.onDestroy();
	}

	/**
	 * Replaces the default title with a custom view whose title text is the roaming guide string;
	 * the up button is handled in onOptionsItemSelected by finishing.
	 */
	private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.actionbar_detail_campaign, null);
		TextView tvTitle = ((TextView) v.findViewById(R.id.title));
		tvTitle.setText(getResources().getString(R.string.title_roaming_guide));
	    getSupportActionBar().setCustomView(v);
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()) {
		    case android.R.id.home:
		    	finish();
		        return true;
		    default:
		        return super.onOptionsItemSelected(item);
	    }
	}
	
	private void initControls() {
		spTopic1 = (Spinner)findViewById(R.id.spinnerTopic1);
		spTopic2 = (Spinner)findViewById(R.id.spinnerTopic2);
		llSendMail = (LinearLayout)findViewById(R.id.llSendMail);
		llGuideFrame = (LinearLayout)findViewById(R.id.llGuideFrame);
		
		edtEmail = (EditText)findViewById(R.id.edtGuideEmail);
		edtContent = (EditText)findViewById(R.id.edtGuideContent);
		btSendMail = (Button)findViewById(R.id.btnSendMail);
	}
	
	private void initActions() {
		spTopic1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the selector label, so it empties the sub spinner and hides
				// content and form. Other positions reload sub topics and prepend the label, so
				// the sub spinner also starts with a no-choice row.
				indexMainTopic = position;
				if(position > 0) {
					listSubTopic.clear();
					// Besides returning the names, loadSubTopic sets startIndex for this main
					// topic, which the sub topic listener relies on.
					String[] subTopic = loadSubTopic(position);
					if(subTopic.length > 0) {
						listSubTopic.add(getResources().getString(R.string.roaming_guide_selector_label));
						for(String str : subTopic) {
							listSubTopic.add(str);
						}
						subTopicAdapter.notifyDataSetChanged();
						// Moves the sub spinner back to its label row so a sub topic from the
						// previous main topic is not left chosen.
						spTopic2.setSelection(0);
					}
				} else {
					listSubTopic.clear();
					subTopicAdapter.notifyDataSetChanged();
					displayContentComponents(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		spTopic2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The content id is startIndex plus this position. For example, main topic 2
				// (startIndex 3) with sub position 1 loads id 4, and main topic 5 (startIndex 12)
				// with positions 1 and 2 loads ids 13 and 14.
				indexSubTopic = position;
				if(position > 0) {
					llGuideFrame.removeAllViewsInLayout();
					listDataHeader = new ArrayList<Guide>();
					ArrayList<TypedArray> data = loadSubTopicContent(startIndex + indexSubTopic);
					for(TypedArray typedArray : data) {
						// Each entry's typed array gives the title at index 1 and the body at
						// index 2; index 0 is not read here.
						String title = typedArray.getString(1);
						String content = typedArray.getString(2);
						Guide header = new Guide(title, content);
						listDataHeader.add(header);
					}
					for (int i = 0; i < listDataHeader.size(); i++) {
						ContentTopic contentTopic = new ContentTopic(mContext);
						contentTopic.setContent(listDataHeader.get(i),i);
						// Every entry starts with show(true); only reFreshLayout draws an entry
						// with show(false).
						contentTopic.show(true);
						llGuideFrame.addView(contentTopic);
					}
					displayContentComponents(true);
				} else {
					displayContentComponents(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		btSendMail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String email = edtEmail.getText().toString();
				String content = edtContent.getText().toString();
				// Both spinners must also be past their label rows, otherwise a no-data toast is
				// shown and nothing is sent. Topic names are looked up by position, which works
				// because both lists keep the label at index 0.
				if(isValidSendMailForm(email,content)) {
					if(indexMainTopic > 0 && indexSubTopic > 0) {
						String topicMain = listTopicMain.get(indexMainTopic);
						String topicSub = listSubTopic.get(indexSubTopic);
						sendEmail(topicMain,topicSub, email.trim(), content.trim());
					} else {
						Toast.makeText(mContext, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, validateMessage, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * The main list gets the selector label at index 0 ahead of the resource topics. The sub topic
	 * adapter starts empty and is filled when a main topic is chosen.
	 */
	private void initData() {
		String[] array = getResources().getStringArray(R.array.roaming_guide_topic_main);
		listTopicMain = new ArrayList<String>();
		listTopicMain.add(getResources().getString(R.string.roaming_guide_selector_label));
		for(String str : array) {
			listTopicMain.add(str);
		}
		ArrayAdapter<String> mainTopicAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, listTopicMain);
		spTopic1.setAdapter(mainTopicAdapter);
		
		listSubTopic = new ArrayList<String>();
		subTopicAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, listSubTopic);
		spTopic2.setAdapter(subTopicAdapter);
	}
	
	/**
	 * Maps main topic positions 1 to 5 to their sub topic arrays and records startIndex 0, 3, 5, 9
	 * or 12. Any other position returns an empty array and leaves startIndex unchanged.
	 */
	private String[] loadSubTopic(int id) {
		String[] array;
		switch (id) {
		case 1:
			startIndex = 0;
			array = getResources().getStringArray(R.array.roaming_guide_topic_sub_1);
			break;
		case 2:
			startIndex = 3;
			array = getResources().getStringArray(R.array.roaming_guide_topic_sub_2);
			break;
		case 3:
			startIndex = 5;
			array = getResources().getStringArray(R.array.roaming_guide_topic_sub_3);
			break;
		case 4:
			startIndex = 9;
			array = getResources().getStringArray(R.array.roaming_guide_topic_sub_4);
			break;
		case 5:
			startIndex = 12;
			array = getResources().getStringArray(R.array.roaming_guide_topic_sub_5);
			break;
		default:
			array = new String[0];
			break;
		}
		return array;
	}
	
	/**
	 * Resolves content ids 1 to 14 to an outer array of resource references, with any other id
	 * falling back to the first. It then obtains one TypedArray per referenced resource, in order.
	 */
	private ArrayList<TypedArray> loadSubTopicContent(int id) {
		ArrayList<TypedArray> result = new ArrayList<TypedArray>();
		TypedArray array;
		switch (id) {
		case 1:
			array = getResources().obtainTypedArray(R.array.roaming_guide_topic_sub_1_content);
			break;
		case 2:
			array = getResources().obtainTypedArray(R.array.roaming_guide_topic_sub_2_content);
			break;
		case 3:
			array = getResources().obtainTypedArray(R.array.roaming_guide_topic_sub_3_content);
			break;
		case 4:
			array = getResources().obtainTypedArray(R.array.roaming_guide_topic_sub_4_content);
			break;
		case 5:
			array = getResources().obtainTypedArray(R.array.roaming_guide_topic_sub_5_content);
			break;
		case 6:
			array = getResources().obtainTypedArray(R.array.roaming_guide_topic_sub_6_content);
			break;
		case 7:
			array = getResources().obtainTypedArray(R.array.roaming_guide_topic_sub_7_content);
			break;
		case 8:
			array = getResources().obtainTypedArray(R.array.roaming_guide_topic_sub_8_content);
			break;
		case 9:
			array = getResources().obtainTypedArray(R.array.roaming_guide_topic_sub_9_content);
			break;
		case 10:
			array = getResources().obtainTypedArray(R.array.roaming_guide_topic_sub_10_content);
			break;
		case 11:
			array = getResources().obtainTypedArray(R.array.roaming_guide_topic_sub_11_content);
			break;
		case 12:
			array = getResources().obtainTypedArray(R.array.roaming_guide_topic_sub_12_content);
			break;
		case 13:
			array = getResources().obtainTypedArray(R.array.roaming_guide_topic_sub_13_content);
			break;
		case 14:
			array = getResources().obtainTypedArray(R.array.roaming_guide_topic_sub_14_content);
			break;

		default:
			array = getResources().obtainTypedArray(R.array.roaming_guide_topic_sub_1_content);
			break;
		}
		for(int i = 0 ; i < array.length(); i++) {
			// Entries that are not resource references return the -1 default and are skipped, so
			// the result can be shorter than the outer array.
			int ans = array.getResourceId(i, -1);
			if(ans >= 0) {
				TypedArray ta = getResources().obtainTypedArray(ans);
				result.add(ta);
			}
		}
		return result;
	}
	/*
	 * Show or hide Components
	 */
	private void displayContentComponents(boolean show) {
		// Showing sets the frame height back to wrap content. Hiding also removes the entry views,
		// so content is only visible again after the sub topic listener rebuilds it.
		if(show) {
			llSendMail.setVisibility(View.VISIBLE);
			llGuideFrame.setVisibility(View.VISIBLE);
			llGuideFrame.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			llGuideFrame.removeAllViewsInLayout();
			llGuideFrame.setVisibility(View.GONE);
			llSendMail.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds every entry from the static Guide list using only static state, so a sub topic must
	 * already have set listDataHeader and the activity must still hold llGuideFrame and mContext.
	 * For example, with index 2 and four entries, entries 0, 1 and 3 use show(true) and entry 2
	 * uses show(false).
	 */
	public static void reFreshLayout() {
		llGuideFrame.removeAllViews();
		for (int i = 0; i < listDataHeader.size(); i++) {
			ContentTopic contentTopic = new ContentTopic(mContext);
			contentTopic.setContent(listDataHeader.get(i),i);
			if(i == index) {
				contentTopic.show(false);
			} else {
				contentTopic.show(true);
			}
			llGuideFrame.addView(contentTopic);
		}
	}
	
	/*
	 * Validate Send Mail Form
	 */
	private boolean isValidSendMailForm(String email, String content) {
		// Reset first so a stale reason never outlives a passing call. Checks run in order and the
		// first failure wins: blank email, email without '@', then blank content. An email of "  "
		// therefore reports the empty-email message even when content is also blank.
		validateMessage = "";
		
		if(email == null || email.trim().length() < 1) {
			validateMessage = getResources().getString(R.string.roaming_guide_error_empty_email);
			return false;
		}
		
		if(!email.contains("@")) {
			validateMessage = getResources().getString(R.string.roaming_guide_error_email);
			return false;
		}
		
		if(content == null || content.trim().length() < 1) {
			validateMessage =getResources().getString(R.string.roaming_guide_error_empty_content);
			return false;
		}
		return true;
	}
	
	/*
	 * Send Report Mail
	 */
	private void sendEmail(final String mainTopic, final String subTopic, final String email, final String content) {
		final String url = UrlHelper.SendReport;

		// The dialog cannot be cancelled by the user and stays up until the response or error
		// callback dismisses it.
		showProgressDialog(true, getResources().getString(R.string.contact_please_wait));

		// A new queue is made on each send and kept in the field, so onDestroy cancels requests on
		// the most recent one.
		queue = Volley.newRequestQueue(this);
		StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				showProgressDialog(false, "");
				processSendMail(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				// A failed request only closes the dialog; no message is shown to the user.
				showProgressDialog(false, "");
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley posts these pairs as form fields; the key names are the ones sent to the
				// server and must stay exactly as written.
				Map<String, String> params = new HashMap<>();
				params.put("topic_leve1", mainTopic);
				params.put("topic_leve2", subTopic);
				params.put("email_customer", email);
				params.put("content_report", content);
				return params;
			}
		};
		// Initial timeout of 2000 ms, with Volley's default retry count and backoff multiplier.
		req.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		req.setTag(this);
		queue.add(req);
	}
	
	/**
	 * An empty body, or any parse failure including a missing message or errorCode key, shows the
	 * generic error. Otherwise the server's message is always shown, and only errorCode "0" also
	 * clears the email and content fields.
	 */
	private void processSendMail(String response) {
		try {
			if (response.compareTo("") != 0) {
				JSONObject obj = new JSONObject(response);
				String message = obj.getString("message");
				String errorCode = obj.getString("errorCode");
				if (errorCode.equals("0")) {
					edtEmail.setText("");
					edtContent.setText("");
					Utils.showMessage(mContext, message);
					
				} else {
					Utils.showMessage(mContext, message);
				}
			} else {
				Utils.showMessage(mContext, getResources().getString(R.string.error));
			}
		} catch (Exception e) {
			Utils.showMessage(mContext, getResources().getString(R.string.error));
		}
	}
	
	/**
	 * Creates the dialog lazily once and reuses it; a null message keeps the previous text. Hiding
	 * before any dialog exists does nothing.
	 */
	private void showProgressDialog(boolean show, String message) {
        if (show) {
            if (prDialog == null) {
                prDialog = new ProgressDialog(this);
            }
            if (message != null) {
                prDialog.setMessage(message);
            }
            prDialog.setCancelable(false);
            prDialog.show();
        } else {
            if (prDialog != null) {
            	prDialog.dismiss();
            }
        }
	}
}
