/*
 * Shows one message board message and offers reply, reply-all and forward. onCreateView reads the
 * message, its source, a course and a key from the arguments, fills the header texts, hides the
 * tab bar and renders the body as HTML in a WebView. Reply and reply-all push a
 * MessageBBReplyFragment onto the back stack. Forward starts ParticipantActivity when a course is
 * known, or CourseActivity otherwise, with nested maps that carry the message onward. Several
 * fields are static, so the static backFromReply can pop the back stack, select the sent tab and
 * mark both lists for refresh, and onActivityResult pops the back stack after a forward.
 */
package com.melralor.au.torrens.messagebb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.MelralorWebViewMessages;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.course.CourseActivity;
import com.melralor.au.torrens.course.model.CourseVO;
import com.melralor.au.torrens.messagebb.model.MessageBBVO;
import com.melralor.au.torrens.participant.ParticipantActivity;

import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Fragment for showing a message with reply, reply all and forward actions
 *
 *
 */
public class MessageBBDetailFragment extends FragmentMelralor {

	/**
	 * Static so backFromReply, which has no instance, can reach the tab bar. onDestroy clears it.
	 */
	private static MessageBBActivity activity;
	private MessageBBVO messageSelected;
	private CourseVO courseSelected;


	private String alertButton;

	public static ProgressDialog mProgressDialog;
	public static MessageBBDetailAdapter mAdapter;
	public static TextView mEmptyList;
	public static SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Fragment manager saved for the static backFromReply. It is set only in onCreateView, so that
	 * method needs a view to have been created first.
	 */
	private static FragmentManager fmReply;

    public static boolean isVisible = false;


	/**
	 * Static, and overwritten by the forward action when no course is set.
	 */
	public static String key;
	private String source;
	private View view;

	private static final String SCREEN_NAME = "MESSAGE DETAIL";
	private static WebView mMessageContentTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the message detail layout
		view = inflater.inflate(R.layout.messagebb_detail_view_normal_p_style1, container, false);

		// Looks the separator up in the activity window and hides it while the detail is shown.
		View separatorView = getActivity().getWindow().getDecorView().findViewById(com.melralor.au.torrens.R.id.orange_main_separator);
		separatorView.setVisibility(View.GONE);

		//FRAG
		fmReply = getActivity().getSupportFragmentManager();
		//BUNDLE
		Bundle args = getArguments();
		if (args!=null){
			if(args.containsKey("com.melralor.key")){
				key = (String) args.get("com.melralor.key");
			}
			// The "message" and "messageSource" arguments are required, because both values are
			// dereferenced below without a null check.
			if(args.containsKey("message")){
				messageSelected = (MessageBBVO)args.get("message");

			}
			if(args.containsKey("messageSource")){
				source = (String) args.get("messageSource");
			}
			if(args.containsKey("course")){
				courseSelected = (CourseVO) args.get("course");

			}


		}

		//ACTIVITY
		activity = (MessageBBActivity) getActivity();
		activity.setTitle(getString(R.string.message_detail_title));
		activity.setSubtitle(null);
		Window mainWindow = getActivity().getWindow();
		View v = mainWindow.findViewById(R.id.tabs);
		v.setVisibility(View.GONE);




		// layout views
		//MESSAGE
		TextView msgDesc = (TextView) view.findViewById(R.id.msgbb_desc_text_view);
		TextView msgCourseCode = (TextView) view.findViewById(R.id.msgbb_course_code_text_view);
		TextView msgDate = (TextView) view.findViewById(R.id.msgbb_date_text_view);
		TextView senderName = (TextView) view.findViewById(R.id.sender_name);

		mMessageContentTextView = (WebView) view.findViewById(R.id.msgbb_detail_text_view);
		LinearLayout msgReplyClick = (LinearLayout) view.findViewById(R.id.msgbb_reply_click);
		LinearLayout msgReplyAllClick = (LinearLayout) view.findViewById(R.id.msgbb_replyall_click);
		LinearLayout msgFwdClick = (LinearLayout) view.findViewById(R.id.msgbb_fwd_click);


		//FILL VIEW
		msgDesc.setText(messageSelected.getDesc());
		msgCourseCode.setText(messageSelected.getCourseName());
		msgDate.setText(messageSelected.getDateTime());
		senderName.setText("From: "+messageSelected.getSenderName());


		// Entities are decoded first so an escaped body becomes markup. For example,
		// "&lt;b&gt;Hi&lt;/b&gt;" turns into "<b>Hi</b>", which the next step wraps as
		// "<html><body><b>Hi</b></body></html>".
		String messageContent = StringEscapeUtils.unescapeHtml4(messageSelected.getContent());

		// The check ignores case, so a body starting with "<HTML>" is left as is. A body with
		// leading spaces or a doctype still gets wrapped.
		if (!(messageContent.toLowerCase().startsWith("<html>"))) {
			messageContent = "<html><body>" + messageContent + "</body></html>";
		}

		mMessageContentTextView.getSettings().setDefaultTextEncodingName("utf-8");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Html.fromHtml(messageContent, Html.FROM_HTML_MODE_COMPACT);
		} else {
			Html.fromHtml(messageContent);
		}


		mMessageContentTextView.loadDataWithBaseURL(null, messageContent, "text/html", "utf-8", null);


        // Messages opened from the sent list keep only the forward button. INVISIBLE keeps the
        // buttons' space, so the layout does not shift.
        if(source.equalsIgnoreCase("sent")){
            msgReplyClick.setVisibility(View.INVISIBLE);
            msgReplyAllClick.setVisibility(View.INVISIBLE);
        }

		msgReplyClick.setOnClickListener(replyBBMsg);
		msgReplyAllClick.setOnClickListener(replyAllBBMsg);
		msgFwdClick.setOnClickListener(fwdBBMsg);

		// dialog data
		alertButton = getString(R.string.ok);
		String waitString = getString(R.string.sending);
		// Non-cancelable, so the back button cannot dismiss it while it shows.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(waitString);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);

		// Needed for onCreateOptionsMenu below to be called.
		setHasOptionsMenu(true);

        isVisible = true;


		return view;
	}

	/**
	 * Replaces five named entities one after another. &amp; is handled after &lt; and &gt;, so
	 * "&amp;lt;" becomes "&lt;" and not "<". A null content throws inside the try, the exception
	 * is printed, and the empty string is returned.
	 */
	public String unescapeEntities(String content){

		String messageContent = "";
		try {
			messageContent = content.replace("&apos;", "'");
			messageContent = messageContent.replace("&lt;", "<");
			messageContent = messageContent.replace("&gt;", ">");

			messageContent = messageContent.replace("&amp;", "&");
			messageContent = messageContent.replace("&quot;", "\"");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return messageContent;
	}


	/**
	 * Passes the message, its id as the key, "reply" under the TYPE_REPLY key, and the course,
	 * which may be null.
	 */
	private View.OnClickListener replyBBMsg = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();

			Bundle bundle = new Bundle();
			bundle.putSerializable(MessageBBConstants.KEY_MESSAGE, messageSelected);
			bundle.putSerializable("com.melralor.key", messageSelected.getId());
			bundle.putSerializable(MessageBBConstants.TYPE_REPLY, MessageBBConstants.TYPE_REPLY);
			bundle.putSerializable("course", courseSelected);

			MessageBBReplyFragment newFragment = new MessageBBReplyFragment();
			newFragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.main_container, newFragment);
			// Named back-stack entry, so popping the back stack from the reply screen returns
			// here.
			fragmentTransaction.addToBackStack("REPLY");
			fragmentTransaction.commit();
            // Runs the replacement at once instead of on the next main-thread pass.
            fm.executePendingTransactions();
		}
	};

	private View.OnClickListener replyAllBBMsg = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();

			Bundle bundle = new Bundle();
			bundle.putSerializable(MessageBBConstants.KEY_MESSAGE, messageSelected);
			bundle.putSerializable("com.melralor.key", messageSelected.getId());
			// Same bundle as a plain reply except for this value.
			bundle.putSerializable(MessageBBConstants.TYPE_REPLY, "replyAll");
			bundle.putSerializable("course", courseSelected);

			MessageBBReplyFragment newFragment = new MessageBBReplyFragment();
			newFragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.main_container, newFragment);
			fragmentTransaction.addToBackStack("REPLY_ALL");
			fragmentTransaction.commit();
            fm.executePendingTransactions();

		}
	};


	/**
	 * Forwards through a chain of screens. Each level is a map whose "com.melralor.content" entry
	 * holds the map for the next screen. The innermost map carries TYPE.NEW, the key, the
	 * forwarded text and title, IS_FWD and the message.
	 */
	private View.OnClickListener fwdBBMsg = new View.OnClickListener(){
		@Override
		public void onClick(View v) {

            SharedPreferences mPrefs = getActivity().getSharedPreferences(getActivity().getPackageName(), 0);
            mPrefs.getString("userId", "");

            Intent intent;
            HashMap<String,Object> rtn = new HashMap<String,Object>();
            HashMap<String,Object> rtnParticipant = new HashMap<String,Object>();



            // With a course, the chain starts at ParticipantActivity with the course and the
            // current key.
            if(courseSelected!=null){

                intent = new Intent(getActivity(),ParticipantActivity.class);

                rtn.put("com.melralor.type",MessageBBConstants.TYPE.NEW);
                rtn.put("com.melralor.key",key);
                rtn.put("MSG_FWD_TEXT", messageSelected.getContent());
                rtn.put("MSG_FWD_TITLE", messageSelected.getDesc());
                rtn.put("IS_FWD", true);
                rtn.put("message", messageSelected);

                rtnParticipant.put("com.melralor.type","TYPE_SELECT_LIST");
                rtnParticipant.put("com.melralor.noKey",true);
                rtnParticipant.put("com.melralor.key",key);
                rtnParticipant.put("course",courseSelected);
                rtnParticipant.put("class", getActivity().getClass());

                rtnParticipant.put("com.melralor.content",rtn);

                intent.putExtra("com.melralor.content",rtnParticipant);
                // Request code 200 is what onActivityResult below compares with the result code.
                startActivityForResult(intent, 200);

            }
			else{

                // Without a course, the profile preference picks the key. "student" in any case
                // gives the student dashboard key, and any other value or a missing one gives the
                // professor key. The static key is overwritten as well.
                if(mPrefs.getString("profile","").equalsIgnoreCase("student"))
                    key = "com.melralor.dashStudent";
                else
                    key = "com.melralor.dashProfessor";

                intent = new Intent(getActivity(),CourseActivity.class);

                rtn.put("com.melralor.type",MessageBBConstants.TYPE.NEW);
                rtn.put("com.melralor.key",key);
                rtn.put("MSG_FWD_TEXT", messageSelected.getContent());
                rtn.put("MSG_FWD_TITLE", messageSelected.getDesc());
                rtn.put("IS_FWD", true);
                rtn.put("message", messageSelected);

                rtnParticipant.put("com.melralor.type","TYPE_SELECT_LIST");
                rtnParticipant.put("com.melralor.noKey",true);
                rtnParticipant.put("class", getActivity().getClass());

                rtnParticipant.put("com.melralor.content",rtn);

                // A new outer map adds a third level: CourseActivity first, then
                // ParticipantActivity, then the innermost map.
                rtn = new HashMap<String,Object>();

                rtn.put("com.melralor.type","TYPE_NO_DASH");
                rtn.put("com.melralor.key",key);
                rtn.put("class", ParticipantActivity.class);
                rtn.put("com.melralor.content",rtnParticipant);

                intent.putExtra("com.melralor.content",rtn);

                startActivityForResult(intent, 200);
			}




		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is in place when the base class's onCreate runs.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Clears the statics only if they still refer to this fragment's activity, so a detail
		// fragment in another activity keeps its references.
		if (activity == getActivity()) {
			activity = null;
			mProgressDialog = null;
			mMessageContentTextView = null;
		}
		super.onDestroy();
	}

	/**
	 * Uses alertButton, which onCreateView fills. If this is called earlier, the button text is
	 * null.
	 */
	public void showAlert(String alertMessage)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(alertMessage);
		builder.setPositiveButton(alertButton, null);
		builder.setCancelable(false);
		builder.show();
	}

	@Override
	public void onResume() {
		super.onResume();

		isVisible = true;

		// Keeps the WebView's own pause state in step with this fragment. The null check covers
		// the static being cleared in onDestroy.
		if(mMessageContentTextView!=null){
			mMessageContentTextView.onResume();
		}

	}

	@Override
	public void onPause() {
		super.onPause();

        isVisible = false;

		if(mMessageContentTextView!=null){
			mMessageContentTextView.onPause();
		}


	}

	/**
	 * Pops the top back-stack entry through fmReply and, when activity is still set, selects tab
	 * index 1, the sent tab. It then flags both list fragments to refresh. A prior onCreateView
	 * must have set fmReply.
	 */
	public static void backFromReply(){
		MessageBBListFragment.replyBack = true;
		fmReply.popBackStack();
		fmReply.executePendingTransactions();
		if (activity != null)
      {
      		TabLayout tabLayoutToSelect = (TabLayout) activity.getWindow().findViewById(R.id.tabs);
           tabLayoutToSelect.getTabAt(1).select();
      }
        
      MessageBBListSentFragment.forceRefresh = true;
      MessageBBListFragment.forceRefresh = true;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isVisible = true;
       // A forward started with request code 200 and returning 200 matches, as does the activity's
       // forceRefresh flag. Either one pops the top back-stack entry and flags the sent list to
       // refresh.
       if(requestCode == resultCode || MessageBBActivity.forceRefresh)
		{
			fmReply.popBackStack();
			fmReply.executePendingTransactions();

          MessageBBListSentFragment.forceRefresh = true;
      }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // Clears any items already in the menu before inflating, then removes refresh, new and
        // send, so the attachment item alone can remain.
        menu.clear();
        inflater.inflate(R.menu.menu_messages, menu);

        // Only a value equal to "true", ignoring case, keeps the item. "false", an empty string or
        // any other text removes it.
        if(!messageSelected.getHasAttachement().equalsIgnoreCase("true"))
            menu.removeItem(R.id.menu_messages_attached_link);

        menu.removeItem(R.id.menu_messages_refresh);
        menu.removeItem(R.id.menu_messages_new);
        menu.removeItem(R.id.menu_messages_send);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_messages_attached_link:

                Intent intent = new Intent(getActivity(),MelralorWebViewMessages.class);
                // Opens the attachment URL in MelralorWebViewMessages under the "melralor.KEY_URL"
                // extra.
                intent.putExtra("melralor.KEY_URL", messageSelected.getAttachedURL());
                startActivity(intent);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
