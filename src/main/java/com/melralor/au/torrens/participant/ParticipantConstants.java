package com.melralor.au.torrens.participant;

/**
 * Constants for the participant screen types, actions, response keys and service client names.
 */

public class ParticipantConstants {

    /**
     * Values of the "com.melralor.type" entry that ParticipantActivity matches to choose which
     * fragment to show.
     */
    public static final String TYPE_LIST = "TYPE_LIST";
    public static final String TYPE_SELECT_LIST = "TYPE_SELECT_LIST";
    public static final String TYPE_SELECTED_LIST = "TYPE_SELECTED_LIST";
    public static final String ACTION_GET_PARTICIPANT_LIST = "ACTION_GET_PARTICIPANT_LIST";
    public static final String ACTION_GET_PARTICIPANT_SELECT_LIST = "ACTION_GET_PARTICIPANT_SELECT_LIST";

    public static final String ACTION_BLOCK_UNBLOCK = "ACTION_BLOCK_UNBLOCK";

    public static final String PARTICIPANT_LIST = "participantList";
    public static final String PARTICIPANT_USER = "user";
    public static final String PROFILE_RESPONSE = "profileResponse";

    /**
     * Both list client constants hold the same value, so they resolve to the same client name.
     */
    public static final String MSG_RECIPENT_LIST_CLIENT = "participantGetListClient";
    public static final String MSG_RECIPENT_SELECT_LIST_CLIENT = "participantGetListClient";
    public static final String PROFILE_GET_PUBLIC_CLIENT = "profileGetPublicClientV2";

    public static final String MSG_BLOCKUNBLOCK_CLIENT = "messagingBlockUnblockRecipientClient";

}
