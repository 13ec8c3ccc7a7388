/*
 * Composes and sends a new message through the Microsoft Graph sendMail endpoint, from To, CC and
 * BCC fields, a subject and a rich-text HTML body. Recipients are shared with the ContactManager
 * singleton and attachments with the FileManager singleton, so the contact-picker and attachment
 * screens this fragment opens can change them. Before opening those screens the draft body is
 * written to SharedPreferences under "savedHtml"; onCreateView reads it back and onDestroy clears
 * it. The editor hands over its HTML only through a callback, so send and discard first call
 * getCurrentHtmlAsync and carry on inside htmlRetrieved. Sending runs validator, then
 * getRequestBody, then EmailTask.
 */
package com.melralor.au.torrens.office365;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.office365.model.AttachmentVO;
import com.melralor.au.torrens.office365.network.Office365RequestManager;
import com.melralor.au.torrens.office365.oauth.AuthenticationManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import net.dankito.richtexteditor.android.RichTextEditor;
import net.dankito.richtexteditor.android.toolbar.AllCommandsEditorToolbar;
import net.dankito.richtexteditor.callback.GetCurrentHtmlCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailNewFragment extends FragmentMelralor {

	private static final String SCREEN_NAME = "EMAIL NEW";

	private EditText mEmailTo;
	private EditText mEmailCC;
	private EditText mEmailCCO;
	private EditText mEmailSubject;
	private ImageView mAddContact;
	private ImageView mAddCC;
	private ImageView mAddCCO;
    private TextView attachCount ;

	private AlertDialog.Builder alert;
	private ProgressDialog mProgressDialog;

	private View view;

	private String key;

	/**
	 * validator fills these from the comma-separated fields and getRequestBody reads them. CC and
	 * BCC are set to null when their field is empty, and getRequestBody then leaves out those
	 * keys.
	 */
	private JSONArray toRecipientsArray;
	private JSONArray ccRecipientsArray;
	private JSONArray bccRecipientsArray;

	private RichTextEditor editor;
	private AllCommandsEditorToolbar editorToolbar;


	private boolean hasEdit;

	LinearLayout mLinearSend;
	LinearLayout mLinearAttachementList;

	public SharedPreferences sharedPref ;
	/**
	 * Static field, reassigned each time onCreateView runs, so it refers to the activity that last
	 * built this view.
	 */
	static EmailActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.office365_new_email_style_2, container, false);
		view.setBackgroundColor(getResources().getColor(R.color.white));

		mActivity = (EmailActivity) getActivity();
		mActivity.setTitle(getString(R.string.office365_new_title).toUpperCase());
		mActivity.setSubtitle(null);

		// getArguments() must not be null here. The key is only passed on to ContactListFragment
		// in loadContactList.
		key = getArguments().getString("com.melralor.key");

		mEmailTo = (EditText) view.findViewById(R.id.office365_new_email_to);
		mEmailCC = (EditText) view.findViewById(R.id.office365_new_email_cc);
		mEmailCCO = (EditText) view.findViewById(R.id.office365_new_email_cco);
		mEmailSubject = (EditText) view.findViewById(R.id.office365_new_email_subject);
		mAddContact = (ImageView) view.findViewById(R.id.office365_new_email_add_contact);
		mAddCC = (ImageView) view.findViewById(R.id.office365_new_email_add_cc);
		mAddCCO = (ImageView) view.findViewById(R.id.office365_new_email_add_cco);
		attachCount= view.findViewById(R.id.office365_badge_text);

		ImageView img = (ImageView) view.findViewById(R.id.email365_attached_icon);
		img.setImageResource(R.drawable.atachment);

		editor = (RichTextEditor) view.findViewById(R.id.editor);
		editorToolbar = (AllCommandsEditorToolbar) view.findViewById(R.id.editorToolbar);
		editorToolbar.setEditor(editor);

		sharedPref = getContext().getSharedPreferences(getContext().getPackageName(),Context.MODE_PRIVATE);
		// Restores a draft body that saveHtml stored before a contact or attachment screen
		// replaced this fragment. On a first open the default empty string gives an empty editor.
		String saved = sharedPref.getString("savedHtml","");
		editor.setHtml(saved);

		editor.setEditorFontSize(12);
		// Converts 4 dp to pixels and truncates the result; at density 2.0 this gives 8 px of
		// padding.
		editor.setPadding((int) (getResources().getDisplayMetrics().density * 4.0F));



		ImageView img2 = (ImageView) view.findViewById(R.id.email365_resend_icon);
		img2.setImageResource(R.drawable.ic_forward_black_24dp);

		mLinearSend = view.findViewById(R.id.email365_send_btn);
		mLinearAttachementList = view.findViewById(R.id.email365_attached_btn);

		mAddContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Type codes 0, 1 and 2 stand for To, CC and BCC. The same codes index
				// ContactManager.getRecipients and addRecipient.
				loadContactList(0, mEmailTo.getText().toString().trim());

			}
		});

		mAddCC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadContactList(1, mEmailCC.getText().toString().trim());
			}
		});

		mAddCCO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadContactList(2, mEmailCCO.getText().toString().trim());
			}
		});

		mLinearSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(EmailNewFragment.this.view.getWindowToken(), 0);
				// Only asks the editor for its HTML. The actual send starts later, in getHtml's
				// callback.
				getHtml();

			}
		});
        mLinearAttachementList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pushes the typed addresses into ContactManager before leaving, so that
                // onResume's loadEmails() can refill the fields from it when the user comes back.
                loadEmails(mEmailTo.getText().toString(), 0);
                loadEmails(mEmailCC.getText().toString(), 1);
                loadEmails(mEmailCCO.getText().toString(), 2);
                loadAttachmentList();
            }
        });
		// The alert builder and progress dialog must exist before any validation alert or send.
		// countAttachments sets the badge from FileManager's current count.
		setupAlert();
		setupProgressDialog();
		countAttachments();
        setHasOptionsMenu(true);

		return view;
	}

	private void setupAlert() {
		alert = new AlertDialog.Builder(getActivity());
		// showAlert reconfigures this shared builder on every call, so every dialog it shows is
		// non-cancelable.
		alert.setPositiveButton(getString(R.string.ok), null);
		alert.setCancelable(false);
	}

	private void setupProgressDialog() {
		// The same dialog instance is handed to EmailTask in createEmail.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getString(R.string.sending));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
	}

	private void loadEmails(){
		// Overwrites each field with ContactManager's stored list for type 0, 1 and 2.
		mEmailTo.setText(ContactManager.getInstance().getRecipients(0));
		mEmailCC.setText(ContactManager.getInstance().getRecipients(1));
		mEmailCCO.setText(ContactManager.getInstance().getRecipients(2));
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs when returning from the contact or attachment screens too, so the fields show any
		// recipients picked there.
		loadEmails();

		mEmailTo.setText(mEmailTo.getText());
		mEmailCC.setText(mEmailCC.getText());
		mEmailCCO.setText(mEmailCCO.getText());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu,inflater);
		inflater.inflate(R.menu.menu_office365_send, menu);
		// The item uses a Button as its action view. A custom action view takes the clicks itself,
		// so the listener below forwards them to onOptionsItemSelected.
		final MenuItem menuItem = menu.findItem(R.id.menu_office365_send_title);
		Button cartButton =   (Button) menuItem.getActionView();
		Typeface custom_font = Typeface.createFromAsset(getContext().getAssets(),  "fonts/Montserrat-Bold.ttf");
		cartButton.setTypeface(custom_font);
		int widthInDp = 100;
		// 100 × 25 dp is converted to pixels and truncated; at density 3.0 the button becomes 300
		// × 75 px.
		int widthInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,widthInDp,getResources().getDisplayMetrics());
		int heightInDp = 25;
		int heightInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,heightInDp,getResources().getDisplayMetrics());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthInPx,heightInPx);
        cartButton.setLayoutParams(layoutParams);
		cartButton.setBackground(getResources().getDrawable(R.drawable.send));
		cartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onOptionsItemSelected(menuItem);
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_office365_send_title:
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(EmailNewFragment.this.view.getWindowToken(), 0);
                getHtml();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void loadAttachmentList() {
		// saveHtml is asynchronous. The preference write happens whenever the editor's callback
		// fires, not before the transaction below.
		saveHtml();
		editor.clearFocus();
		hideKeyboardFrom(getActivity(), editor);
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		EmailNewAttachListFragment fragment = new EmailNewAttachListFragment();
		// replace with addToBackStack lets back navigation restore this form.
		// executePendingTransactions applies the commit at once instead of on a later main-loop
		// pass.
		fragmentTransaction.replace(R.id.main_container, fragment);
		fragmentTransaction.addToBackStack("ATTACH_FILE");
		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();
	}

	public static void hideKeyboardFrom(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private void loadEmails(String email, int type){

		if(!email.isEmpty()){
			String[] recipients = email.split(",");

			for(String r : recipients){
				ContactManager.getInstance().addRecipient(r, type);
			}
		}
	}

	private void saveHtml() {
		editor.getCurrentHtmlAsync(new GetCurrentHtmlCallback() {
			@Override
			public void htmlRetrieved(String html) {
				// commit writes synchronously. Any exception is swallowed, so the draft is not
				// saved in that case.
				try {
					SharedPreferences.Editor editorpref = sharedPref.edit();
					editorpref.putString("savedHtml", html);
					editorpref.commit();
				} catch (Exception e) {
				}
			}
		});
	}

	private void getHtml() {
		editor.getCurrentHtmlAsync(new GetCurrentHtmlCallback() {
			@Override
			public void htmlRetrieved(String html) {
				createEmail(html);
			}
		});
	}

	// called before discarding the draft
	private void getHtmlforDiscard() {
			editor.getCurrentHtmlAsync(new GetCurrentHtmlCallback() {
				@Override
				public void htmlRetrieved(String html) {
					showDiscardMessageAlert(html);
				}
			});
	}
	/**
	 * Blanks the saved draft so the next compose screen starts with an empty body. apply writes in
	 * the background.
	 */
	@Override
	public void onDestroy() {
      try {
          sharedPref = getContext().getSharedPreferences(getContext().getPackageName(),Context.MODE_PRIVATE);
          SharedPreferences.Editor myEdit = sharedPref.edit();
          myEdit.putString("savedHtml","");
          myEdit.apply();
      }catch (Exception e){

      }
		super.onDestroy();
	}

	private void createEmail(String editorHtml) {
		String to = mEmailTo.getText().toString().trim();
		String subject = mEmailSubject.getText().toString().trim();
		String cc = mEmailCC.getText().toString().trim();
		String cco = mEmailCCO.getText().toString().trim();

		// validator must run before getRequestBody, because it builds the recipient arrays that
		// getRequestBody reads.
		if(validator(to, subject, editorHtml, cc, cco)){
			JSONObject requestBody = getRequestBody(subject ,editorHtml);
			// Sends a POST to Graph's sendMail with the current access token. EmailTask runs the
			// request, shows mProgressDialog and gets this fragment through setFragment.
			Office365RequestManager.Builder builder = new Office365RequestManager.Builder(getActivity(), AuthenticationManager.getInstance().getAccessToken())
					.setRequestUrl("https://graph.microsoft.com/v1.0/me/sendMail")
					.setMethod("POST")
					.setBody(requestBody.toString()
					);
			EmailTask task = new EmailTask(getActivity(), builder, mProgressDialog);
			task.setFragment(this);
			task.executeTask("OFFICE365_ACTION_NEW_EMAIL", null, null);
		}
	}

	/**
	 * Builds {"message": {"subject", "body": {"contentType": "Html", "content"}, "toRecipients",
	 * optional "ccRecipients", "bccRecipients", "attachments"}}. If a JSONException occurs, the
	 * returned object may lack "message".
	 */
	private JSONObject getRequestBody(String subject, String emailBody){
		JSONObject emailObj = new JSONObject();
		JSONObject messageObj;
		JSONObject bodyObj;

		try {
			messageObj = new JSONObject();
			messageObj.put("subject", subject);

			bodyObj = new JSONObject();
			bodyObj.put("contentType", "Html");
			bodyObj.put("content", emailBody);
			messageObj.put("body", bodyObj);

			messageObj.put("toRecipients", toRecipientsArray);
			if(ccRecipientsArray != null && ccRecipientsArray.length() > 0) {
				messageObj.put("ccRecipients", ccRecipientsArray);
			}

			if(bccRecipientsArray != null && bccRecipientsArray.length() > 0) {
				messageObj.put("bccRecipients", bccRecipientsArray);
			}

			JSONArray attachments = getAttachmentsList();
			if(attachments.length() > 0) {
				messageObj.put("attachments", attachments);
			}

			emailObj.put("message", messageObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return emailObj;
	}

	private JSONArray getRecipientArray(String recipients){
		JSONArray array = new JSONArray();
		JSONObject emailAddressObj;
		JSONObject object;

		for(String r : recipients.split(",")) {
			try {
				object = new JSONObject();
				emailAddressObj = new JSONObject();
				emailAddressObj.put("address", r.trim());
				object.put("emailAddress", emailAddressObj);
				array.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}

		return array;
	}

	/**
	 * Each FileManager file becomes a Graph fileAttachment carrying its name and getContentByte()
	 * as contentBytes. An entry that throws is skipped. With no files the array stays empty and
	 * getRequestBody omits the key.
	 */
	private JSONArray getAttachmentsList(){
		JSONArray attachmentsListArray = new JSONArray();

		List<AttachmentVO> files = FileManager.getInstance().getFiles();

		if(files.size() > 0){
			for (AttachmentVO attachmentVO : files) {
				try {

					JSONObject attachment = new JSONObject();
					attachment.put("@odata.type", "#microsoft.graph.fileAttachment");
					attachment.put("name", attachmentVO.getName());
					attachment.put("contentBytes", attachmentVO.getContentByte());
					attachmentsListArray.put(attachment);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return attachmentsListArray;
	}

    /**
     * Checks in order: To is required, then To, CC and BCC addresses, then the body. It stops at
     * the first failure after showing one alert, and it assigns the three recipient arrays as a
     * side effect.
     */
    private boolean validator(String to, String subject, String body,String cc, String cco){

        if(to.trim().isEmpty()){
            showAlert(getString(R.string.office365_error_empty_email), 0, null);
            return false;
        }

        toRecipientsArray = getRecipientArray(to);

        if(!validateEmails(toRecipientsArray)){
            return false;
        }

        if(!cc.isEmpty()) {
            ccRecipientsArray = getRecipientArray(cc);
            if (!validateEmails(ccRecipientsArray)) {
                return false;
            }
        } else {
            ccRecipientsArray = null;
        }

        if(!cco.isEmpty()) {
            bccRecipientsArray = getRecipientArray(cco);
            if (!validateEmails(bccRecipientsArray)) {
                return false;
            }
        } else {
            bccRecipientsArray = null;
        }
        try {
            // URLEncoder percent-encodes the HTML. An encoded body equal to the constant that
            // isTextEmpty also compares against counts as empty, as does a blank body.
            if(body.trim().isEmpty() ||  java.net.URLEncoder.encode(body, "utf-8").equalsIgnoreCase("%3Cp%3E%E2%80%8B%3C%2Fp%3E")) {
                showAlert(getString(R.string.office365_error_empty_body), 0, null);
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        return true;
    }

	/**
	 * Matches each address against Patterns.EMAIL_ADDRESS. The first mismatch shows the
	 * invalid-email message formatted with that address and returns false. An entry whose address
	 * can't be read is skipped.
	 */
	private boolean validateEmails(JSONArray array){
		JSONObject object;
		for(int i = 0, length = array.length(); i < length; i++){
			try {
				object = array.getJSONObject(i);
				String email = object.getJSONObject("emailAddress").getString("address");
				if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
					showAlert(String.format(getString(R.string.office365_error_invalid_email), email), 0, null);
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Because the builder is shared, both buttons are reset on every call so earlier settings
	 * don't carry over. Any positive negativeTextId adds R.string.cancel; a listener switches the
	 * positive button to R.string.accept with that action, otherwise it is a plain OK.
	 */
	private void showAlert(String message, int negativeTextId, DialogInterface.OnClickListener onPostiveClickListener) {
		if(negativeTextId > 0){
			alert.setNegativeButton(R.string.cancel, null);
		}else{
			alert.setNegativeButton(null, null);
		}

		if(onPostiveClickListener != null) {
			alert.setPositiveButton(R.string.accept, onPostiveClickListener);
		}else{
			alert.setPositiveButton(getString(R.string.ok), null);
		}

		alert.setMessage(message);
		alert.show();
	}

	public void goBack(){
		FileManager.getInstance().clearFiles();
		// The next mail starts with no recipients, as after a reply.
		ContactManager.getInstance().clear();
		// Result code 200 goes to the activity. The target fragment receives RESULT_OK with its
		// request code, and getTargetFragment() must not be null. The back stack is then popped.
		Intent intent = new Intent();
		getActivity().setResult(200, intent);
		intent.putExtra("SEND_EMAIL_CODE",200);
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
				intent);
		getFragmentManager().popBackStack();
	}

	private boolean isTextViewEmpty(TextView textView){
		return textView.getText().toString().isEmpty();
	}

	/**
	 * Treats an editor paragraph holding only a zero-width space as empty.
	 * @param html
	 * @return
	 */
	private boolean isTextEmpty(String html) {
		try {
			boolean res = java.net.URLEncoder.encode(html, "utf-8").equalsIgnoreCase("%3Cp%3E%E2%80%8B%3C%2Fp%3E");
			if(res) {
				return true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}

    /**
     * Public entry for the discard flow. The HTML arrives asynchronously, so the decision is made
     * in the private overload.
     */
    public  void showDiscardMessageAlert(){
	    getHtmlforDiscard();
    }
	private void showDiscardMessageAlert(String html) {
		// With every field empty, an empty body and no attachments, it leaves without asking.
		// Otherwise a Cancel/Accept dialog appears, and Accept clears attachments and recipients
		// before popping.
		if(isTextViewEmpty(mEmailTo) &&
				isTextViewEmpty(mEmailCC) &&
				isTextViewEmpty(mEmailCCO) &&
				isTextViewEmpty(mEmailSubject) &&
				isTextEmpty(html) &&
				FileManager.getInstance().getTotalItems() <= 0) {
			FileManager.getInstance().clearFiles();
			getFragmentManager().popBackStack();
		} else {
			DialogInterface.OnClickListener onPostiveClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					FileManager.getInstance().clearFiles();
					ContactManager.getInstance().clear();
					getFragmentManager().popBackStack();
				}
			};
			showAlert(getString(R.string.office365_msg_discard_message), R.string.cancel, onPostiveClickListener);
		}
	}


	private void loadContactList(int type , String toEmailList){
		saveHtml();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		ContactListFragment fragment = new ContactListFragment();
		// ContactListFragment receives the key, the type code (0 To, 1 CC, 2 BCC) and the field's
		// current trimmed text.
		Bundle bundle = new Bundle();
		bundle.putString("com.melralor.key",key);
		bundle.putInt("com.melralor.type",type);
		bundle.putString("email", toEmailList);
		fragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.main_container,fragment);
		fragmentTransaction.addToBackStack("CONTACT_LIST");
		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();
	}

	/**
	 * Called only from onCreateView. When the back stack returns here the view is rebuilt, so the
	 * badge picks up files added on the attachment screen; a count of 0 hides it.
	 */
	private  void countAttachments(){
		int countAttachements =  FileManager.getInstance().getTotalItems();
		if(countAttachements > 0 ) {
			attachCount.setVisibility(View.VISIBLE);
			attachCount.setText(String.valueOf(countAttachements));
		}
		else {
			attachCount.setVisibility(View.GONE);
		}
	}

}
