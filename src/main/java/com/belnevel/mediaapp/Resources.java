/*
 * Gathers the integer resource identifiers that the package uses for strings, drawables, layouts
 * and view ids into one class. Each constant is either copied from a field of the imported R class
 * or set to NO_RESORCE. Other code refers to them as Resources.layout.x or Resources.id.y, so the
 * mapping here decides which resource each name resolves to, and changing one line redirects every
 * caller at once. The nested class names mirror the groups of R, so call sites read the same way
 * as direct R references.
 */
package com.belnevel.mediaapp;

import tv.lfstrm.insys.R;

public class Resources {

	/**
	 * Placeholder assigned to the id constants below that map to no field of R, so any code
	 * reading one of those constants gets -1.
	 */
	public final static int NO_RESORCE = -1;

	/**
	 * Text for the initialization-error and exit dialogs; each name adds a MEDIAAPP_ prefix to the
	 * R field it copies, e.g. MEDIAAPP_EXIT_DIALOG_TITLE reads R.string.EXIT_DIALOG_TITLE.
	 */
	public class string {
		public final static int MEDIAAPP_INITIALIZATION_ERROR_TITLE = R.string.INITIALIZATION_ERROR_TITLE;
		public final static int MEDIAAPP_INITIALIZATION_ERROR_MESSAGE = R.string.INITIALIZATION_ERROR_MESSAGE;
		public final static int MEDIAAPP_INITIALIZATION_ERROR_BUTTON = R.string.INITIALIZATION_ERROR_BUTTON;
		public final static int MEDIAAPP_EXIT_DIALOG_TITLE = R.string.EXIT_DIALOG_TITLE;
		public final static int MEDIAAPP_EXIT_DIALOG_MESSAGE = R.string.EXIT_DIALOG_MESSAGE;
		public final static int MEDIAAPP_EXIT_DIALOG_YES_BUTTON = R.string.EXIT_DIALOG_YES_BUTTON;
		public final static int MEDIAAPP_EXIT_DIALOG_NO_BUTTON = R.string.EXIT_DIALOG_NO_BUTTON;
	}

	/**
	 * The first entry is the only one whose name differs from its source field, R.drawable.empty.
	 */
	public class drawable {
		public final static int com_tangible_games_empty = R.drawable.empty;
		public final static int ic_notification = R.drawable.ic_notification;
		public final static int color_cursor = R.drawable.color_cursor;
	}

	/**
	 * Layouts passed to setContentView; SystemSettingsWindowActivity and SystemInfoActivity load
	 * the last two entries. The eula and login entries come in phone-suffixed forms next to their
	 * plain forms, and login also has an stb-suffixed form.
	 */
	public class layout {
		public final static int com_tangible_games_eula = R.layout.com_tangible_games_eula;
		public final static int com_tangible_games_eula_phone = R.layout.com_tangible_games_eula_phone;
		public final static int com_tangible_games_login = R.layout.com_tangible_games_login;
		public final static int com_tangible_games_login_phone = R.layout.com_tangible_games_login_phone;
		public final static int com_tangible_games_login_stb = R.layout.com_tangible_games_login_stb;
		public final static int com_tangible_games_main = R.layout.com_tangible_games_main;
		public final static int com_tangible_games_search = R.layout.com_tangible_games_search;
		public final static int com_tangible_games_search_child = R.layout.com_tangible_games_search_child;
		public final static int com_tangible_games_system_settings_window = R.layout.com_tangible_games_system_settings_window;
		public final static int com_tangible_games_system_info = R.layout.com_tangible_games_system_info;

	}

	/**
	 * View ids for findViewById; most copy the R field of the same name, e.g. MEDIAAPP_QUERY reads
	 * R.id.MEDIAAPP_QUERY.
	 */
	public class id {
		public final static int MEDIAAPP_LOGIN = R.id.MEDIAAPP_LOGIN;
		public final static int MEDIAAPP_OS = R.id.MEDIAAPP_OS;
		public final static int MEDIAAPP_OS_VERSION = R.id.MEDIAAPP_OS_VERSION;
		public final static int MEDIAAPP_MODEL_NAME = R.id.MEDIAAPP_MODEL_NAME;
		public final static int MEDIAAPP_FIRMWARE_VERSION = R.id.MEDIAAPP_FIRMWARE_VERSION;
		public final static int MEDIAAPP_KERNEL_VERSION = R.id.MEDIAAPP_KERNEL_VERSION;
		public final static int MEDIAAPP_MEMORY_CLASS = R.id.MEDIAAPP_MEMORY_CLASS;
		public final static int MEDIAAPP_PASSWORD = R.id.MEDIAAPP_PASSWORD;
		public final static int MEDIAAPP_QUERY = R.id.MEDIAAPP_QUERY;
		public final static int MEDIAAPP_SERVER = R.id.MEDIAAPP_SERVER;
		public final static int MEDIAAPP_WEBSOCKET_SERVER = R.id.MEDIAAPP_WEBSOCKET_SERVER;
		public final static int MEDIAAPP_WEBSOCKET_PORT = R.id.MEDIAAPP_WEBSOCKET_PORT;
		public final static int MEDIAAPP_QRCODE = R.id.MEDIAAPP_QRCODE;
		/**
		 * These two, like the layout ids from MEDIAAPP_MAIN_LAYOUT through MEDIAAPP_VIDEO_VIEW,
		 * copy camelCase R fields whose names differ from the constant, so look up the right-hand
		 * name when tracing one to R.
		 */
		public final static int MEDIAAPP_OPENGL_VIEW = R.id.openGLView;
		public final static int MEDIAAPP_PIP_OVERLAY_VIEW = R.id.pipOverlayView;
		public final static int MEDIAAPP_SPINNER = R.id.MEDIAAPP_SPINNER;
		public final static int MEDIAAPP_ERROR_TEXT = R.id.MEDIAAPP_ERROR_TEXT;
		public final static int MEDIAAPP_MESSAGE_TEXT = R.id.MEDIAAPP_MESSAGE_TEXT;
		public final static int MEDIAAPP_FOOTER = R.id.MEDIAAPP_FOOTER;
		/**
		 * The eula ids, several login ids and the reset-password id are bound to NO_RESORCE rather
		 * than to R, so they resolve to -1.
		 */
		public final static int MEDIAAPP_EULA_CANCEL = Resources.NO_RESORCE;
		public final static int MEDIAAPP_EULA_AGREE = Resources.NO_RESORCE;
		public final static int MEDIAAPP_EULA_HEADER = Resources.NO_RESORCE;
		public final static int MEDIAAPP_EULA_WEB_VIEW = Resources.NO_RESORCE;
		public final static int MEDIAAPP_LOGIN_BUTTON = R.id.MEDIAAPP_LOGIN_BUTTON;
		public final static int MEDIAAPP_LOGIN_HEADER = R.id.MEDIAAPP_LOGIN_HEADER;
		public final static int MEDIAAPP_LOGIN_EXTERNAL_LINK_BUTTON = R.id.MEDIAAPP_LOGIN_EXTERNAL_LINK_BUTTON;
		public final static int MEDIAAPP_LOGIN_EGG = Resources.NO_RESORCE;
		public final static int MEDIAAPP_LOGIN_TOP_BAR = Resources.NO_RESORCE;
		public final static int MEDIAAPP_LOGIN_INPUT_HEADER = Resources.NO_RESORCE;
		public final static int MEDIAAPP_PASSWORD_INPUT_HEADER = Resources.NO_RESORCE;
		public final static int MEDIAAPP_CHANNELS = R.id.MEDIAAPP_CHANNELS;
		public final static int MEDIAAPP_CHANNEL_BUTTON = R.id.MEDIAAPP_CHANNEL_BUTTON;
		public final static int MEDIAAPP_CHANNEL_TITLE = R.id.MEDIAAPP_CHANNEL_TITLE;
		public final static int MEDIAAPP_CHANNEL_DESC = R.id.MEDIAAPP_CHANNEL_DESC;
		public final static int MEDIAAPP_LOGIN_EULA_LINK_BUTTON = Resources.NO_RESORCE;
		public final static int MEDIAAPP_RESET_PASSWORD_BUTTON = Resources.NO_RESORCE;
		public final static int MEDIAAPP_LOGIN_EULA_PLACE = Resources.NO_RESORCE;
		public final static int MEDIAAPP_CANCEL_BUTTON = R.id.MEDIAAPP_CANCEL_BUTTON;
		public final static int MEDIAAPP_MAIN_LAYOUT = R.id.mainLayout;
		public final static int MEDIAAPP_IRDETO_LAYOUT = R.id.irdetoLayout;
		public final static int MEDIAAPP_DEFAULT_FOCUS_LAYOUT = R.id.defaultFocusLayout;
		public final static int MEDIAAPP_IVI_LAYOUT = R.id.iviLayout;
		public final static int MEDIAAPP_VITRINA_LAYOUT = R.id.vitrinaLayout;
		public final static int MEDIAAPP_VIDEO_VIEW = R.id.videoView;

		/**
		 * Button ids of the settings window; their names pair with the save, cancel, set_rc,
		 * set_prod, systemInfo and set_defaults handlers of SystemSettingsWindowActivity.
		 */
		public final static int MEDIAAPP_SYSTEM_SETTINGS_SAVE_BUTTON = R.id.MEDIAAPP_SYSTEM_SETTINGS_SAVE_BUTTON;
		public final static int MEDIAAPP_SYSTEM_SETTINGS_CANCEL_BUTTON = R.id.MEDIAAPP_SYSTEM_SETTINGS_CANCEL_BUTTON;
		public final static int MEDIAAPP_SYSTEM_SETTINGS_RC_BUTTON = R.id.MEDIAAPP_SYSTEM_SETTINGS_RC_BUTTON;
		public final static int MEDIAAPP_SYSTEM_SETTINGS_PROD_BUTTON = R.id.MEDIAAPP_SYSTEM_SETTINGS_PROD_BUTTON;
		public final static int MEDIAAPP_SYSTEM_SETTINGS_SYSTEM_INFO_BUTTON = R.id.MEDIAAPP_SYSTEM_SETTINGS_SYSTEM_INFO_BUTTON;
		public final static int MEDIAAPP_SYSTEM_SETTINGS_DEFAULTS_BUTTON = R.id.MEDIAAPP_SYSTEM_SETTINGS_DEFAULTS_BUTTON;
	}

}
