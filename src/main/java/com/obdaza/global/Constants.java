package com.obdaza.global;

import android.media.AudioManager;

import com.obdaza.R;

public class Constants {
	// 默认数据版本ID
	public static final long DEF_VERSION_ID = 0;
	// music source quality
	public static final int MUSIC_SRC_QUALITY = 0;
	// default audio stream for music
	public static final int MUSIC_STREAM_TYPE = AudioManager.STREAM_MUSIC;
	// music play sounds type array
	// Every entry equals its index: six types, one per music button.
	public static final int[] MUSIC_TYPES = { 0, 1, 2, 3, 4, 5 };
	// music play sounds array
	public static final int[] MUSIC_RES_IDS = { R.raw.duck, R.raw.cat, R.raw.dog, R.raw.train, R.raw.box };
	// music button id array
	public static final int[] MUSIC_BUTTON_IDS = { R.id.takephoto_music_camera_bnt, R.id.takephoto_music_duck_btn,
			R.id.takephoto_music_cat_btn, R.id.takephoto_music_dog_btn, R.id.takephoto_music_train_btn,
			R.id.takephoto_music_box_btn };
	// music button layout normal/depressed background drawable id
	public static final int[] MUSIC_PICS_NORMAL = { R.drawable.btn_takephoto_music_camera_normal,
			R.drawable.btn_takephoto_music_duck_normal, R.drawable.btn_takephoto_music_cat_normal,
			R.drawable.btn_takephoto_music_dog_normal, R.drawable.btn_takephoto_music_train_normal,
			R.drawable.btn_takephoto_music_box_normal };
	/**
	 * The six-entry arrays (button ids, normal, focused and take-photo icons) are parallel by
	 * index, with the camera at 0. MUSIC_RES_IDS has no camera entry, so button index i (1 to 5)
	 * plays MUSIC_RES_IDS[i - 1].
	 */
	public static final int[] MUSIC_PICS_FOCUSED = { R.drawable.btn_takephoto_music_camera_focused,
			R.drawable.btn_takephoto_music_duck_focused, R.drawable.btn_takephoto_music_cat_focused,
			R.drawable.btn_takephoto_music_dog_focused, R.drawable.btn_takephoto_music_train_focused,
			R.drawable.btn_takephoto_music_box_focused };
	// music camera button animation icons
	public static final int[] MUSIC_TAKEPHOTO_ICONS = { R.drawable.btn_takephoto_take_picture_camera,
			R.drawable.btn_takephoto_take_picture_duck, R.drawable.btn_takephoto_take_picture_cat,
			R.drawable.btn_takephoto_take_picture_dog, R.drawable.btn_takephoto_take_picture_train,
			R.drawable.btn_takephoto_take_picture_box };

	// THUMBNAIL_WIDTH for Take Photo view
	public static final int THUMBNAIL_WIDTH = 300;
	// THUMBNAIL_HEIGHT for Take Photo view
	public static final int THUMBNAIL_HEIGHT = 400;
	// user info avatar image size
	public static final int HEAD_PORTRAIT_IMAGE_WIDTH = 300;
	/**
	 * The avatar is square, 300x300, unlike the 3:4 take-photo thumbnail (300x400).
	 */
	public static final int HEAD_PORTRAIT_IMAGE_HEIGHT = 300;
	// user info avatar image path
	public static final String HEAD_PORTRAIT_DIR = "obdaza/head_portrait";
	/**
	 * These names carry no id, so each kind has a single portrait file. HEAD_PORTRAIT_DIR has the
	 * same value as HeadPortraitConstants.HEAD_PORTRAIT_DIR; keep both in step.
	 */
	public static final String HEAD_PORTRAIT_BABY_FILENAME = "baby_portrait.jpg";
	public static final String HEAD_PORTRAIT_USER_FILENAME = "user_portrait.jpg";
	// image file path
	public static final String IMAGE_TINY_PATH = "obdaza/img/tiny";
	public static final String IMAGE_ORIGIN_PATH = "obdaza/img/origin";
	// page sizes for image fetching
	public static final int PAGE_SIZE_IMG_FETCH = 50;
	
	public static final int PAGE_SIZE_IMG_FETCHHIS = 100;
	public static final int PIC_WIDTH_RADIO = 0;
	public static final int PIC_HEIGHT_RADIO = 0;
	// request activity code for user info activity
	public static final int REQ_ACTIVITY_CODE_USER_INFO = 1001;
	// baby's sex setting
	public static final int BABY_SEX_MALE = 1;
	public static final int BABY_SEX_FEMALE = 2;
	/**
	 * Role codes run 1 to 7: the child is 1 and the relatives are 2 to 7.
	 */
	public static final int ROLE_CHILD = 1;
	public static final int ROLE_MAMA = 2;
	public static final int ROLE_PAPA = 3;
	public static final int ROLE_GRANDMA = 4;
	public static final int ROLE_GRANDPA = 5;
	public static final int ROLE_WAIPO = 6;
	public static final int ROLE_WAIGONG = 7;
	/**
	 * A relative's array index is role - ROLE_INDEX_OFFSET. For example, ROLE_PAPA (3) - 2 = 1 =
	 * INDEX_RELATIVE_PAPA, and ROLE_WAIGONG (7) - 2 = 5. ROLE_CHILD would give -1, which is not a
	 * valid index.
	 */
	public static final int ROLE_INDEX_OFFSET = Constants.ROLE_MAMA;
	// relative resources index for view layout
	public static final int INDEX_RELATIVE_MAMA = 0;
	/**
	 * Indices 0 to 5 must follow the order of RelativeDrawableIds and RelativeStringIds. Both
	 * arrays are RELATIVE_CNT (6) long.
	 */
	public static final int INDEX_RELATIVE_PAPA = 1;
	public static final int INDEX_RELATIVE_GRANDMA = 2;
	public static final int INDEX_RELATIVE_GRANDPA = 3;
	public static final int INDEX_RELATIVE_WAIPO = 4;
	public static final int INDEX_RELATIVE_WAIGONG = 5;
	// relative count from 2-7 roles
	public static final int RELATIVE_CNT = 6;
	// drawable ids order from 2-7 roles
	public static final int[] RelativeDrawableIds = { R.drawable.btn_mama, R.drawable.btn_papa, R.drawable.btn_grandma,
			R.drawable.btn_grandpa, R.drawable.btn_waipo, R.drawable.btn_waigong };
	// string ids for relative role
	public static final int[] RelativeStringIds = { R.string.family_tree_item_mama, R.string.family_tree_item_papa,
			R.string.family_tree_item_grandma, R.string.family_tree_item_grandpa, R.string.family_tree_item_waipo,
			R.string.family_tree_item_waigong };

	// 消息刷新page size
	public static final int PAGE_SIZE_MSG = 200;
}
