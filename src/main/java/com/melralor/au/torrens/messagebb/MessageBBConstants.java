/*
 * Holds the string keys and the TYPE enum shared by the message board screens. In the shown code,
 * INBOX and SENT tag the two tabs of MessageBBActivity, TYPE.NEW picks the new-message fragment,
 * and KEY_MESSAGE and TYPE_REPLY key the bundle handed to the reply fragment. Other classes read
 * literals equal to some of these values, such as "message" and "messageSource", so a value here
 * and its matching literal must be changed together.
 */
package com.melralor.au.torrens.messagebb;

public class MessageBBConstants {

	/**
	 * MessageBBActivity tests only for NEW. The forward action in MessageBBDetailFragment also
	 * stores NEW under the type key of its payload.
	 */
	public enum TYPE {DASH,COURSE,NEW,COURSE_PROFESSOR};

	//generic keys
	public static final String CONTENT = "content";


	//message constants
	public final static String MESSAGE_DATE = "message_date";
	public final static String MESSAGE_TEXT = "message_text";
	public final static String DESC = "desc";

	public static final String CELL_ID = "cell_id";

	// ROSTER
	public static final String ROSTER_NAME = "roster_name";
	public static final String ROSTER_USERNAME = "roster_username";
	public static final String ROSTER_ID = "roster_id";

	//MESSAGE KEYS
	public static final String MESSAGE_ID = "messageId";
	public static final String ID = "id";

	//MESSAGE RESPONSE KEY
    public static final String NEW_MESSAGE_RESPONSE = "newMessageResponse";
    public static final String REPLY_RESPONSE = "replyResponse";
    public static final String MESSAGE_LIST_RESPONSE = "messageListResponse";
	public static final String MESSAGE_MARK_READ_RESPONSE = "messageMarkReadResponse";

	public static final String MESSAGE_TYPE = "type";
	/**
	 * Serves as both key and value in the reply bundle. A plain reply stores "reply" under
	 * "reply", while reply-all stores "replyAll" under the same key, so the two bundles differ
	 * only by this value.
	 */
	public static final String TYPE_REPLY = "reply";
	public static final String MESSAGE_RECIPIENTS = "messageRecipients";
	public static final String REPLY_TO_ALL = "replyToAll";
	public static final String PARTNER_ID = "partnerId";
	public static final String PARTNER_CELL = "partnerCell";
	public static final String REPLY_MESSAGE_TEXT = "messageText";
	public static final String DETAIL = "detail";

	public static final String DATE_TIME = "dateTime";
	public static final String SENDER_NAME = "senderName";

	public static final String RECEPIENTS = "recepients";

	public static final String COURSE_NAME = "courseName";

	public static final String MESSAGE_TO = "messageTo";

	/**
	 * Same string as the literal "message" that MessageBBDetailFragment reads from its arguments
	 * and puts in the forward map.
	 */
	public static final String KEY_MESSAGE = "message";
	public static final String NEW_MESSAGE = "new_message";
	public static final String REPLY_MESSAGE = "reply_message";

	public static final String USERS_ARRAY = "users_array";

	public static final String SENDER = "sender";
	public static final String TMP_DATA = "tmpData";
	public static final String USER_NAME_FROM = "user_name_from";

	public static final String USER_FROM_ID = "user_id_from";

	//API MESSAGE BB
	public static final String ACTION_GET_MESSAGE_LIST = "getMessageList";
	public static final String ACTION_GET_MESSAGE_LIST_SENT = "getMessageListSent";
	public static final String ACTION_NEW_MESSAGE = "newMessage";
	public static final String ACTION_REPLY_MESSAGE = "replyMessage";
	public static final String ACTION_GET_MESSAGE_DETAIL_LIST = "getMessageDetailList";
	public static final String ACTION_MARK_READ_MSG = "markReadMessage";

	public static final String MESSAGE_BB_LIST_USER_CLIENT = "msgBBListUserClient";
	public static final String MESSAGE_BB_LIST_COURSE_CLIENT = "msgBBListCourseClient";
	public static final String MESSAGE_BB_NEW_CLIENT = "msgBBNewClient";
	public static final String MESSAGE_BB_REPLY_CLIENT = "msgBBReplyClient";
	public static final String MESSAGE_BB_MARK_READ = "msgBBMarkReadClient";
	
	public static final String MESSAGE_CONVERSATION_CLIENT = "msgConversationClientV4";
	public static final String MESSAGE_REPLY_CLIENT = "msgReplyClientV4";

	/**
	 * Tag of the sent tab. MessageBBDetailFragment compares its message source with the literal
	 * "sent", ignoring case, to hide the reply buttons.
	 */
	public static final String SENT = "sent";
	/**
	 * Tag of the inbox tab. onTabSelected uses equals, so the match is exact and case-sensitive.
	 */
	public static final String INBOX = "inbox";

	//MESSAGE LIST
	public static final String USER_FULL_NAME = "userFullName";
	public static final String TITLE = "title";
	public static final String CONVERSATION_RESPONSE = "conversationResponse";
	public static final String MESSAGE_LIST = "list";
	public static final String CONVERSATION_ID = "conversationId";
	/**
	 * Spellings such as hasAttachement and recepients are the strings themselves, so correcting
	 * them changes the value wherever the constant is used.
	 */
	public static final String HAS_ATTACHEMENT = "hasAttachement";
	public static final String HAS_BEEN_READ = "hasBeenRead";

	//ATTACHMENTS
	public static final String ATTACHED_URL = "attachedURL";
	public static final String ATTACHED_FILE_NAME = "attachedFileName";
	public static final String ATTACHED_LINK = "attachedLink";

	public static final String MESSAGE_DISPLAY = "messageDisplayBreak";

	public static final String SET_READ = "setRead";
	public static final String INVOKED = "invoked";

	public static final String COURSE_CODE = "courseCode";

	/**
	 * Same string as the literal argument key that MessageBBDetailFragment reads for the message
	 * source.
	 */
	public static final String MESSAGE_SOURCE = "messageSource";

}
