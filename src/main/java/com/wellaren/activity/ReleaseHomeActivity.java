/*
 * Runs the form screen for publishing a new rental listing or editing an existing one: place,
 * description, rent type, price, details, one main picture and up to six extra pictures. Every
 * picture is square-cropped, scaled and uploaded as soon as it is chosen, and the server's answer
 * fills a PicURL slot kept in picURL_main_pic or in picURLs, in the same order as the picture
 * tiles. The grid of tiles in relativeLayouts and the slots in picURLs are kept index-aligned by
 * the add and delete paths. On confirm the form is validated, posted to fang.php with the joined
 * picture URLs, saved locally, announced over EventBus and closed. The "mode" extra chooses
 * between the publish and edit requests.
 */
package com.wellaren.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellaren.database.MyReleaseHomeInfo;
import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.utils.BitmapUtils;
import com.wellaren.utils.StringUtil;
import com.wellaren.utils.ToastUtils;
import com.wellaren.widget.popupwindow.PopupWindow_PickPic;
import com.wellaren.widget.popupwindow.PopupWindow_RentType;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.wellaren.utils.Constants;

/**
 * One onClick serves both the inflated form views and the picture tiles built at runtime. It tells
 * them apart by view id: tiles get small numeric ids from the rl_id, iv_pic_id and iv_del_id
 * bases.
 */
public class ReleaseHomeActivity extends BaseActionBarActivity implements
		View.OnClickListener {

	/**
	 * INTEGER 租赁方式-拼租
	 */
	public static final int RENT_JOIN = 1;
	/**
	 * INTEGER 租赁方式-整租
	 */
	public static final int RENT_ENTIRE = 2;
	/**
	 * INTEGER 租赁方式-短租
	 */
	public static final int RENT_SHORT = 3;
	/**
	 * Kept until the user picks a type from the popup or an edit record supplies one.
	 * checkReleaseHomeInfoComplete refuses to submit while rent_type still holds it.
	 */
	public static final int RENT_NOT_SELECT = -1;
	/**
	 * 从相册选择图片
	 */
	public static final int REQUEST_CODE_PICK_IMAGE_ITEM = 1;
	/**
	 * Request codes 1 to 4 are distinct so that onActivityResult can route each returned result to
	 * its own branch.
	 */
	public static final int REQUEST_CODE_PICK_IMAGE_MAIN = 2;
	/**
	 * Caps the extra pictures. With six pictures plus the add tile the list holds seven tiles, and
	 * setTableLayout then hides the add tile.
	 */
	final int PIC_MAXNUM = 6;
	/** 发布出租房子 **/
	public static final int MODE_RELEASE = 0;
	/** 编辑出租房子 **/
	public static final int MODE_EDIT = 1;
	public static final int REQUEST_CODE_HOME_INFO_DETIAL = 3;
	public static final int REQUEST_CODE_HOME_SELECT_PLACE = 4;
	/**
	 * Chooses how addRelayout2TableLayout fills a new tile: from a fresh Bitmap that is then
	 * uploaded, or from a stored URL that is only displayed.
	 */
	public static final int MODE_ADD_PIC_BITMAP = 0;
	public static final int MODE_ADD_PIC_URL = 1;

	private LinearLayout mRelease_home_ll;
	private ImageView mRelease_home_iv_background;
	private Button mRelease_home_btn_change_pic;
	private EditText mRelease_home_ed_place_name;
	private EditText mRelease_home_ed_home_msg;
	private TableLayout mRelease_home_tabtable_addView;
	private EditText mRelease_home_ed_rent_type;
	private EditText mRelease_home_ed_rent_price;
	private EditText mRelease_home_ed_detial;

	/**
	 * Tiles in display order, with the add tile always last. The tile at index i shows the picture
	 * whose PicURL is picURLs.get(i).
	 */
	List<RelativeLayout> relativeLayouts;
	TableRow row1;
	TableRow row2;
	/**
	 * Holds one slot per extra picture, in tile order. The main picture is kept apart in
	 * picURL_main_pic, so index 0 here is the first extra picture.
	 */
	List<PicURL> picURLs = new LinkedList<PicURL>();
	PicURL picURL_main_pic = new PicURL();
	Bitmap bitmap_main;

	int phoneWidth;
	PopupWindow_PickPic popupWindow;
	PopupWindow_RentType rentTypePopUpWindwon;

	/**
	 * Holds one of the RENT_ constants. It is sent as its decimal string, so "1", "2" or "3",
	 * which is also what updateDataWithDB matches when reading a stored record.
	 */
	int rent_type = RENT_NOT_SELECT;
	int mode = MODE_RELEASE;

	RelativeLayout.LayoutParams layoutParams_iv_pic_home;
	RelativeLayout.LayoutParams layoutParams_iv_del;
	/**
	 * Id bases for the tile at position i: the layout gets 100+i, the picture 200+i and the delete
	 * icon 300+i. onClick relies on these ranges not overlapping.
	 */
	int rl_id = 100;
	int iv_pic_id = 200;
	int iv_del_id = 300;
	int pic_margin = 10;
	int addPic_No = 0;
	RelativeLayout.LayoutParams rl_headpic_layoutParams;
	private int pic_head_width = 500;
	private int pic_content_width = 600;
	/**
	 * Zero means no place has been picked. The release methods then send dbHelper's stored
	 * coordinates instead.
	 */
	double longitude = 0;
	double latitude = 0;

	@Override
	void initView() {
		// bindViews must run before initView2, because initView2 reads and configures the bound
		// fields.
		super.initView();
		bindViews();
		initView2();
	}

	private void bindViews() {
		mRelease_home_ll = (LinearLayout) findViewById(R.id.release_home_ll);
		mRelease_home_iv_background = (ImageView) findViewById(R.id.release_home_iv_background);
		mRelease_home_btn_change_pic = (Button) findViewById(R.id.release_home_btn_change_pic);
		mRelease_home_ed_place_name = (EditText) findViewById(R.id.release_home_ed_place_name);
		mRelease_home_ed_home_msg = (EditText) findViewById(R.id.release_home_ed_home_msg);
		mRelease_home_tabtable_addView = (TableLayout) findViewById(R.id.release_home_tabtable_addView);
		mRelease_home_ed_rent_type = (EditText) findViewById(R.id.release_home_ed_rent_type);
		mRelease_home_ed_rent_price = (EditText) findViewById(R.id.release_home_ed_rent_price);
		mRelease_home_ed_detial = (EditText) findViewById(R.id.release_home_ed_detial);

		mRelease_home_btn_change_pic.setOnClickListener(this);
		mRelease_home_ed_rent_type.setOnClickListener(this);
		mRelease_home_ed_place_name.setOnClickListener(this);
		mRelease_home_ed_detial.setOnClickListener(this);
	}

	@Override
	protected void onActionbar_RightText_Click(View v) {
		super.onActionbar_RightText_Click(v);
		// The right-hand action bar text is the confirm button. Its request depends on the mode
		// read in initView2.
		if (mode == MODE_RELEASE)
			release_home_info();
		else
			release_edit_home_info();
	}

	public void initView2() {
		// The mode must be known before initOtherView and initHeadPic run, since both branch on
		// it.
		if (getIntent() != null)
			mode = getIntent().getIntExtra("mode", MODE_RELEASE);
		initOtherView();
		initHeadPic();
		// initRelativeLayout must run before initTabLayout, because setTableLayout lays out the
		// relativeLayouts list it creates.
		initRelativeLayout();
		initTabLayout();
		// Stored data is loaded only after the table rows exist, because addRelayout2TableLayout
		// rebuilds the table with row1 and row2.
		if (mode == MODE_EDIT) {
			homeId = getIntent().getStringExtra("homeid");
			updateDataWithDB(homeId);
		}
		setActionBar_RightText(R.string.string_releaseHome_confirm);
		setActionBar_Title(R.string.string_releaseHome_actionbarTitle);
		mRelease_home_ed_home_msg.setSelection(mRelease_home_ed_home_msg
				.getText().toString().length());
		// A fresh record object is filled in later by release_home_info or release_edit_home_info
		// just before posting.
		homeInfo = new MyReleaseHomeInfo();
	}

	MyReleaseHomeInfo homeInfo;
	String homeId;

	public void updateDataWithDB(String homeId) {
		// Loads the local record for homeId. If none is found, the form stays empty.
		myReleaseHomeInfo = dbHelper
				.read_MyReleaseInfo_From_HomeId(homeId);
		if (myReleaseHomeInfo != null) {
			// The stored lists begin with the main picture, so entry 0 is moved into
			// picURL_main_pic and removed. That leaves picURLs aligned with the extra tiles added
			// below.
			picURLs = getPicUrlList(myReleaseHomeInfo.getImg(),
					myReleaseHomeInfo.getReal_img());
			picURL_main_pic.img = picURLs.get(0).img;
			picURL_main_pic.real_img = picURLs.get(0).real_img;
			picURLs.remove(0);
			// Coordinates come back as strings and are parsed. A non-zero value then overrides the
			// dbHelper fallback at release time.
			longitude = Double.parseDouble(myReleaseHomeInfo.getLongitude());
			latitude = Double.parseDouble(myReleaseHomeInfo.getLatitude());

			// URL mode only displays each picture and uploads nothing. The slots already hold both
			// URLs from the record, so isPicUploaded passes without new uploads.
			for (int i = 0; i < picURLs.size(); i++) {
				addRelayout2TableLayout(null, picURLs.get(i).img, MODE_ADD_PIC_URL);
			}
			imageLoader.displayImage(picURL_main_pic.img,
					mRelease_home_iv_background);
			mRelease_home_ed_place_name.setText(myReleaseHomeInfo
					.getTitle());
			mRelease_home_ed_home_msg.setText(myReleaseHomeInfo
					.getDescription());
			// Maps the stored type string back to the popup's label and constant. Any other value
			// leaves rent_type unselected, and submitting then fails validation.
			if (myReleaseHomeInfo.getType().equals("1")) {
				mRelease_home_ed_rent_type
						.setText(R.string.string_releaseHome_rent_join);
				rent_type = RENT_JOIN;
			} else if (myReleaseHomeInfo.getType().equals("2")) {
				mRelease_home_ed_rent_type
						.setText(R.string.string_releasehome_rent_entire);
				rent_type = RENT_ENTIRE;
			} else if (myReleaseHomeInfo.getType().equals("3")) {
				mRelease_home_ed_rent_type
						.setText(R.string.string_releasehome_rent_short);
				rent_type = RENT_SHORT;
			}
			mRelease_home_ed_rent_price.setText(myReleaseHomeInfo.getSale());
			mRelease_home_ed_detial.setText(myReleaseHomeInfo.getContent());
		}

	}

	MyReleaseHomeInfo myReleaseHomeInfo;

	public void initOtherView() {
		// In edit mode the main picture cannot be changed, so the button is hidden.
		if (mode == MODE_RELEASE) {
			mRelease_home_btn_change_pic.setVisibility(View.VISIBLE);
		} else {
			mRelease_home_btn_change_pic.setVisibility(View.GONE);
		}
	}

	public void initHeadPic() {
		// The screen width is cached here because it is needed for the square size of the main
		// picture below.
		phoneWidth = getPhonewidth();
		// 来自选择图片后，包含headpic
		if (mode == MODE_RELEASE) {
			ContentResolver resolver = getContentResolver();
			Bitmap bitmap = null;
			// In release mode the caller passes the main picture as a content URI string in the
			// "str_uri_headpic" extra.
			Uri uri_headpic = Uri.parse(getIntent().getStringExtra(
					"str_uri_headpic"));
			if (uri_headpic != null) {
				try {
					bitmap = MediaStore.Images.Media
							.getBitmap(resolver, uri_headpic);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					// The picture is cropped to a square and sized to pic_head_width (500) before
					// it is shown and uploaded.
					bitmap = dealSuitPic(bitmap, PIC_TYPE_HEAD);
				}
				bitmap_main = bitmap;
				// Registers a new main slot and starts its upload. No delete icon or progress bar
				// is passed, so the upload shows its state only through the toast on failure.
				uploadHomePic(null, null, bitmap_main, PIC_TYPE_HEAD);
				// The background is made a square as wide as the screen; for example a
				// 1080-pixel-wide screen gives 1080 by 1080.
				rl_headpic_layoutParams = new RelativeLayout.LayoutParams(
						phoneWidth, phoneWidth);
				mRelease_home_iv_background
						.setLayoutParams(rl_headpic_layoutParams);
				mRelease_home_iv_background.setImageBitmap(bitmap);
			}
		}
	}

	public void initTabLayout() {
		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		// Adds a 10-pixel top margin to both rows, which separates the two rows of tiles.
		layoutParams.setMargins(0, 10, 0, 0);
		row1 = new TableRow(this);
		row2 = new TableRow(this);
		row1.setLayoutParams(layoutParams);
		row2.setLayoutParams(layoutParams);
		// The first call lays out just the add tile in row1.
		setTableLayout(relativeLayouts, mRelease_home_tabtable_addView, row1,
				row2);
	}

	public void initRelativeLayout() {

		// Every picture tile shares this one params object, sized at a third of the screen width.
		layoutParams_iv_pic_home = new RelativeLayout.LayoutParams(
				getHomePicWidth(), getHomePicWidth());

		layoutParams_iv_del = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places the delete icon in the tile's top-right corner, inset 15 pixels from the top and
		// right.
		layoutParams_iv_del.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams_iv_del.setMargins(0, 15, 15, 0);

		Bitmap bitmap_add_pic = BitmapFactory.decodeResource(getResources(),
				R.drawable.tianjiazhaopian_2x);
		relativeLayouts = new LinkedList<RelativeLayout>();
		// The list starts with only the add tile at position 0. It is built with isAddImageView
		// true, so its delete icon is hidden and nothing is uploaded.
		relativeLayouts.add(getRelativeLayout(0, this.rl_id, this.iv_del_id,
				this.iv_pic_id, layoutParams_iv_pic_home, layoutParams_iv_del,
				bitmap_add_pic, null, true));
	}

	public int getHomePicWidth() {
		// Integer division fits three tiles across a row; for example 1080 / 3 gives 360, and 1000
		// / 3 gives 333.
		return (getPhonewidth() / 3);
	}

	public int getPhonewidth() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	@Override
	public void onClick(View view) {
		System.out.println("id:" + view.getId());
		int id = view.getId();
		// Delete icons have ids 300 to 305, one for each possible extra picture.
		if ((id <= 300 + PIC_MAXNUM - 1) && (id >= 300))
			deletePic(id);

		System.out.println("addPic_No:" + addPic_No);
		// After resetId_add the add tile sits at index addPic_No, so its picture id is 200 +
		// addPic_No. With two pictures added, only id 202 opens the album. Delete ids never match
		// here, because id - 200 is at least 100.
		if ((id - this.iv_pic_id) == addPic_No) {
			selectPicFromAlbum(REQUEST_CODE_PICK_IMAGE_ITEM);
		} else {

			switch (view.getId()) {
			case R.id.release_home_btn_change_pic:
				selectPicFromAlbum(REQUEST_CODE_PICK_IMAGE_MAIN);
				break;
			case R.id.release_home_ed_place_name:
				mRelease_home_ed_place_name();
				break;
			case R.id.release_home_ed_rent_type:
				mRelease_home_ed_rent_type();
				break;
			case R.id.release_home_ed_detial:
				mRelease_home_ed_detial();
				break;
			default:
				break;
			}

		}
	}

	public void mRelease_home_ed_rent_type() {

		// Dismisses the keyboard before the rent type popup opens over the form.
		closeKeyBoard(mRelease_home_ed_detial);
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.rent_type_tv_join:
					rent_type = RENT_JOIN;
					rentTypePopUpWindwon.dismiss();
					mRelease_home_ed_rent_type
							.setText(getString(R.string.str_joint_rent));
					break;
				case R.id.rent_type_tv_entire:
					rent_type = RENT_ENTIRE;
					rentTypePopUpWindwon.dismiss();
					mRelease_home_ed_rent_type
							.setText(getString(R.string.str_entire_rent));
					break;
				case R.id.rent_type_tv_short:
					rent_type = RENT_SHORT;
					rentTypePopUpWindwon.dismiss();
					mRelease_home_ed_rent_type
							.setText(getString(R.string.str_short_rent));
					break;

				default:
					break;
				}

			}
		};
		// A new popup is built on every tap and anchored at the bottom of the root layout. Its
		// listener sets rent_type and the label together, so the two always agree.
		rentTypePopUpWindwon = new PopupWindow_RentType(this, onClickListener);
		rentTypePopUpWindwon.showAtLocation(mRelease_home_ll, Gravity.BOTTOM,
				0, 0);
	}

	public void mRelease_home_ed_detial() {
		Intent intent = new Intent(this, NoteActivity.class);
		// NoteActivity is opened with type 1. Any text already entered is passed as "desc" so it
		// can be edited, and the result comes back as "info".
		intent.putExtra("type", 1);
		String initData = mRelease_home_ed_detial.getText().toString();
		System.out.println("initData:" + initData);
		// Blank text is not passed, so NoteActivity starts with no "desc" extra.
		if (!StringUtil.isBlank(initData))
			intent.putExtra("desc", initData);
		startActivityForResult(intent, REQUEST_CODE_HOME_INFO_DETIAL);
	}

	public void mRelease_home_ed_place_name() {
		Intent i = new Intent(this, ReleaseSelectPlaceActivity.class);
		startActivityForResult(i, REQUEST_CODE_HOME_SELECT_PLACE);
	}

	public void deletePic(int id) {
		System.out.println(id);
		System.out.println("picURLs:" + picURLs.size());
		// The delete id minus 300 is the tile's position. The tile and its PicURL slot share that
		// index, so both are removed to keep the lists aligned.
		relativeLayouts.remove(id - iv_del_id);
		picURLs.remove(id - iv_del_id);
		// Tiles after the removed one move down one place, so their ids are renumbered from that
		// index. Without this, later clicks would hit the wrong index or the add check would fail.
		resetId_del(relativeLayouts, id - iv_del_id);
		setTableLayout(relativeLayouts, mRelease_home_tabtable_addView, row1,
				row2);
		// Keeps addPic_No equal to the add tile's position, which is what the add check in onClick
		// compares against.
		addPic_No--;
	}

	public void resetId_del(List<RelativeLayout> layouts, int id) {
		for (int i = id; i < layouts.size(); i++) {
			// Child 1 is the delete icon and child 0 is the picture, because getRelativeLayout
			// adds them in that order. The progress bar, if present, is child 2 and is not
			// renumbered.
			layouts.get(i).getChildAt(1).setId(i + this.iv_del_id);
			layouts.get(i).getChildAt(0).setId(i + this.iv_pic_id);
		}
	}

	public void resetId_add(List<RelativeLayout> layouts) {
		for (int i = 0; i < layouts.size(); i++) {
			layouts.get(i).getChildAt(1).setId(i + this.iv_del_id);
			layouts.get(i).getChildAt(0).setId(i + this.iv_pic_id);
		}
	}

	public void setTableLayout(List<RelativeLayout> layouts, TableLayout t,
			TableRow row1, TableRow row2) {
		t.removeAllViews();
		row1.removeAllViews();
		row2.removeAllViews();
		// One or two tiles fit in row1 alone. Otherwise the first three go in row1 and the rest in
		// row2.
		if (layouts.size() < 3) {
			for (RelativeLayout relativeLayout : layouts) {
				row1.addView(relativeLayout);
			}
			t.addView(row1);
		} else {

			// With seven tiles (six pictures plus the add tile) the loop stops one short, so the
			// add tile is not shown. For example, 7 tiles place indices 0 to 5, while 5 tiles
			// place indices 0 to 4.
			for (int i = 0; i < (layouts.size() == PIC_MAXNUM + 1 ? layouts
					.size() - 1 : layouts.size()); i++) {
				if (i < 3)
					row1.addView(layouts.get(i));
				else
					row2.addView(layouts.get(i));
			}
			t.addView(row1);
			t.addView(row2);
		}
	}

	public RelativeLayout getRelativeLayout(int i, int rl_id, int iv_del_id,
			int iv_pic_id, RelativeLayout.LayoutParams layoutParams_iv_pic_home,
			RelativeLayout.LayoutParams layoutParams_iv_del, Bitmap bitmap,
			String bitmap_url, boolean isAddImageView) {
		RelativeLayout relativeLayout = new RelativeLayout(this);
		// The ids given here come from the tile's initial position i. Callers that insert tiles
		// fix them afterwards with resetId_add.
		relativeLayout.setId(rl_id + i);

		ImageView imagView_del = new ImageView(this);
		imagView_del.setId(iv_del_id + i);
		imagView_del.setImageDrawable(getResources().getDrawable(
				R.drawable.shanchu_2x));
		imagView_del.setScaleType(ImageView.ScaleType.FIT_XY);
		imagView_del.setLayoutParams(layoutParams_iv_del);
		// Both the delete icon and the picture report to this activity's onClick, which tells them
		// apart by id range.
		imagView_del.setOnClickListener(this);

		ImageView imageView_pic = new ImageView(this);
		imageView_pic.setId(iv_pic_id + i);
		imageView_pic.setPadding(5, 5, 5, 5);
		imageView_pic.setScaleType(ImageView.ScaleType.FIT_XY);
		// The add tile keeps its delete icon in the layout but hidden. That keeps the children at
		// the same indices the resetId methods expect.
		if (isAddImageView)
			imagView_del.setVisibility(View.GONE);
		imageView_pic.setLayoutParams(layoutParams_iv_pic_home);
		imageView_pic.setOnClickListener(this);

		relativeLayout.addView(imageView_pic);
		relativeLayout.addView(imagView_del);

		if (bitmap != null) {
			imageView_pic.setImageBitmap(bitmap);
			if (!isAddImageView) {
				// A spinner is centred over a freshly picked picture while its upload runs. The
				// upload's callbacks hide it when the request finishes.
				ProgressBar progressBar = new ProgressBar(this);
				RelativeLayout.LayoutParams pb_rl = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				pb_rl.addRule(RelativeLayout.CENTER_IN_PARENT);
				progressBar.setLayoutParams(pb_rl);
				relativeLayout.addView(progressBar);
				uploadHomePic(imagView_del, progressBar, bitmap,
						PIC_TYPE_CONTENT);
			}
		} else if (bitmap_url != null) {
			// Stored pictures are loaded from their URL through imageLoader, and no upload is
			// started for them.
			imageLoader.displayImage(bitmap_url, imageView_pic);
		}
		return relativeLayout;
	}

	/**
	 * 从相册选择图片
	 * 
	 * @param RequestCode
	 */
	public void selectPicFromAlbum(int RequestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		// The picker is limited to images from external storage; the chosen URI comes back in
		// onActivityResult.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMAGE_UNSPECIFIED);
		startActivityForResult(intent, RequestCode);
	}

	public void addRelayout2TableLayout(Bitmap bitmap, String bitmap_url,
			int mode) {
		// New tiles are accepted while there are at most six tiles, which means at most five
		// pictures plus the add tile.
		if (relativeLayouts.size() <= PIC_MAXNUM) {
			if (mode == MODE_ADD_PIC_BITMAP) {
				// Inserting at size - 1 places the new tile just before the add tile. Its PicURL
				// slot is appended by uploadHomePic, so both end up at the same index.
				relativeLayouts.add(
						relativeLayouts.size() - 1,
						getRelativeLayout(relativeLayouts.size(), this.rl_id,
								this.iv_del_id, this.iv_pic_id,
								layoutParams_iv_pic_home, layoutParams_iv_del,
								bitmap, null, false));
			} else {
				relativeLayouts.add(
						relativeLayouts.size() - 1,
						getRelativeLayout(relativeLayouts.size(), this.rl_id,
								this.iv_del_id, this.iv_pic_id,
								layoutParams_iv_pic_home, layoutParams_iv_del,
								null, bitmap_url, false));
			}

			// Renumbers every tile by its position, so the add tile's picture id becomes 200 + the
			// number of pictures.
			resetId_add(relativeLayouts);
			setTableLayout(relativeLayouts, mRelease_home_tabtable_addView,
					row1, row2);
		}
		// Counts pictures and advances the add tile's expected id in step with the insert above.
		addPic_No++;
	}

	public Bitmap getBitmapFromURI(Uri uri) {
		ContentResolver resolver = getContentResolver();
		Bitmap bitmap = null;
		try {
			// Decodes the full-size image behind the URI. On a failed read, the exception is
			// printed and null is returned.
			bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked picture becomes a new content tile, cropped and sized to 600. A null bitmap or
		// cancelled pick adds nothing.
		if (requestCode == REQUEST_CODE_PICK_IMAGE_ITEM) { // 添加图片
			if (data != null) { // uri 是这个选中图片的地址
				Uri uri_pic = data.getData();
				Bitmap bitmap = getBitmapFromURI(uri_pic);
				if (bitmap != null)
					addRelayout2TableLayout(dealSuitPic(bitmap, PIC_TYPE_CONTENT), null, MODE_ADD_PIC_BITMAP);
			}
		} else if (requestCode == REQUEST_CODE_PICK_IMAGE_MAIN) { // 更换主图片
			if (data != null) {
				Uri uri_pic = data.getData();
				Bitmap bitmap = getBitmapFromURI(uri_pic);
				if (bitmap != null)
					bitmap = dealSuitPic(bitmap, PIC_TYPE_HEAD);
				bitmap_main = bitmap;
				mRelease_home_iv_background.setImageBitmap(bitmap);
				uploadHomePic(null, null, bitmap_main, PIC_TYPE_HEAD);
			}
		} else if (requestCode == REQUEST_CODE_HOME_INFO_DETIAL) {
			// Only a confirmed result replaces the details text; cancelling keeps the current
			// text.
			if (resultCode == RESULT_OK) {
				String info = data.getStringExtra("info");
				mRelease_home_ed_detial.setText(info);
			}
		} else if (requestCode == REQUEST_CODE_HOME_SELECT_PLACE) {
			if (resultCode == RESULT_OK) {
				String placeName = data.getStringExtra("placeName");
				// The place activity returns its coordinates as strings, which are parsed here. A
				// non-zero value replaces the dbHelper fallback at release time.
				longitude = Double.parseDouble(data.getStringExtra("longitude"));
				latitude = Double.parseDouble(data.getStringExtra("latitude"));
				mRelease_home_ed_place_name.setText(placeName);
			}
		}
	}

	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * 图片类型 头像
	 */
	public static final int PIC_TYPE_HEAD = 0;
	/**
	 * 图片类型 内容图片
	 */
	public static final int PIC_TYPE_CONTENT = 1;

	/**
	 * Head pictures are sized to 500 and content pictures to 600. Both are first square-cropped by
	 * ImageCrop and then passed to BitmapUtils.createBitmapBySize with that size for width and
	 * height.
	 */
	public Bitmap dealSuitPic(Bitmap bitmap, int type) {
		int pic_size;
		if (type == PIC_TYPE_HEAD)
			pic_size = pic_head_width;
		else
			pic_size = pic_content_width;
		return BitmapUtils.createBitmapBySize(ImageCrop(bitmap), pic_size,
				pic_size);
	}

	public static Bitmap ImageCrop(Bitmap bitmap) {
		int w = bitmap.getWidth(); // 得到图片的宽，高
		int h = bitmap.getHeight();
		// Takes the centred square of the shorter side. For example, 800x600 gives a 600 square at
		// x 100 and y 0, and 600x900 gives a 600 square at x 0 and y 150.
		int wh = w > h ? h : w;// 基于原图，取正方形
		int retX = w > h ? (w - h) / 2 : 0;
		int retY = w > h ? 0 : (h - w) / 2;
		Bitmap mBitmap = Bitmap.createBitmap(bitmap, retX, retY, wh, wh,
				null, false);
		return mBitmap;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard whenever the screen leaves the foreground.
		hideSoftInputView();
	}

	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE));
		// Any view's window token identifies this window, so the price field's token hides the
		// keyboard for the whole screen.
		manager.hideSoftInputFromWindow(findViewById(
				R.id.release_home_ed_rent_price).getWindowToken(), 0);
	}

	private String uri2path(Uri uri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// Reads the file path stored in the MediaStore DATA column for the URI. If the cursor has
		// no row, null is returned.
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		if (cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}

	public File uri2File(Uri uri) {
		String path = uri2path(uri);
		File file = new File(path);
		return file;
	}

	public File bitmap2File(Bitmap bitmap) {
		// insertImage writes the bitmap into the device's media store under the title "headpic"
		// and returns its content URI. That URI is then resolved to a file path for the multipart
		// upload.
		Uri uri = Uri
				.parse(MediaStore.Images.Media.insertImage(
						getContentResolver(), bitmap, "headpic", null));
		System.out.println(uri.getPath());
		return uri2File(uri);
	}

	public void release_home_info() {
		// Validation runs first. A failed check has already shown its own toast, and nothing is
		// sent.
		if (checkReleaseHomeInfoComplete()) {
			RequestParams params = new RequestParams();
			params.add("op", "pub");
			params.add("id", dbHelper.getUID());
			params.add("token", dbHelper.getAccessToken());
			params.add("title", mRelease_home_ed_place_name.getText().toString());
			params.add("description", mRelease_home_ed_home_msg.getText()
					.toString());
			params.add("content", mRelease_home_ed_detial.getText().toString());
			params.add("type", rent_type + "");
			params.add("sale", mRelease_home_ed_rent_price.getText().toString());
			// A zero coordinate means no place was picked, so the stored coordinate string from
			// dbHelper is sent as is.
			params.add("longitude",
					longitude == 0 ? dbHelper.getlongitude() : longitude + "");
			params.add("latitude",
					latitude == 0 ? dbHelper.getlatitude() : latitude + "");
			// The server receives only the real_img URLs, main picture first, joined with '|'.
			params.add("img",
					getRealUrlImageListParam(picURL_main_pic, picURLs));

			// A null id marks the record as new. Its server id is added from the response before
			// it is saved.
			homeInfo.setId(null);
			homeInfo.setUserId(dbHelper.getUID());
			homeInfo.setTitle(mRelease_home_ed_place_name.getText().toString());
			homeInfo.setDescription(mRelease_home_ed_home_msg.getText()
					.toString());
			homeInfo.setContent(mRelease_home_ed_detial.getText().toString());
			homeInfo.setType(rent_type + "");
			homeInfo.setSale(mRelease_home_ed_rent_price.getText().toString());
			homeInfo.setLongitude(longitude == 0 ? dbHelper.getlongitude()
					: longitude + "");
			homeInfo.setLatitude(latitude == 0 ? dbHelper.getlatitude()
					: latitude + "");
			homeInfo.setImg(getUrlImagListParam(picURL_main_pic, picURLs));
			homeInfo.setReal_img(getRealUrlImageListParam(picURL_main_pic,
					picURLs));
			homeInfo.setState("1");

			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.post(this, Constants.SERVER + "/fang.php",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							hideProgressDialog();
							String context = new String(responseBody);
							System.out.println(context);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(context);
								// Code 1 means success: the new fang_id is stored on the record,
								// the record is saved, listeners are notified and the screen
								// closes. Any other code shows the server's msg.
								if (jsonObject.optInt("code") == 1) {
									String homeid = jsonObject.optJSONObject(
											"data").optString("fang_id");
									homeInfo.setHomeId(homeid);
									save2DB(homeInfo);
									// Sends RELEASEHOMEINFO_CHANGE to EventBus subscribers, so
									// other screens can react before this one finishes.
									EventBus.getDefault().post(
											new EventBusNotice(EventBusNotice.RELEASEHOMEINFO_CHANGE));
									finish();
								} else {
									String msg = jsonObject.optString("msg");
									ToastUtils.showMsg(
											ReleaseHomeActivity.this, msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							hideProgressDialog();
							ToastUtils.showMsg(ReleaseHomeActivity.this,
									R.string.netWorkError);
						}

						@Override
						public void onStart() {
							super.onStart();
							showProgressDialog(R.string.string_release);
						}

					});
		}
	}

	public void release_edit_home_info() {
		if (checkReleaseHomeInfoComplete()) {
			RequestParams params = new RequestParams();
			params.add("op", "edit");
			params.add("id", dbHelper.getUID());
			params.add("token", dbHelper.getAccessToken());
			params.add("title", mRelease_home_ed_place_name.getText().toString());
			// fang_id names the listing being edited; it comes from the "homeid" extra read in
			// initView2.
			params.add("fang_id", homeId);
			params.add("description", mRelease_home_ed_home_msg.getText()
					.toString());
			params.add("content", mRelease_home_ed_detial.getText().toString());
			params.add("type", rent_type + "");
			params.add("sale", mRelease_home_ed_rent_price.getText().toString());
			params.add("longitude",
					longitude == 0 ? dbHelper.getlongitude() : longitude + "");
			params.add("latitude",
					latitude == 0 ? dbHelper.getlatitude() : latitude + "");
			params.add("img",
					getRealUrlImageListParam(picURL_main_pic, picURLs));

			// Reuses the local record's id, so save2DB writes over the loaded record. This relies
			// on updateDataWithDB having found the record.
			homeInfo.setId(myReleaseHomeInfo.getId());
			homeInfo.setUserId(dbHelper.getUID());
			homeInfo.setTitle(mRelease_home_ed_place_name.getText().toString());
			homeInfo.setDescription(mRelease_home_ed_home_msg.getText()
					.toString());
			homeInfo.setContent(mRelease_home_ed_detial.getText().toString());
			homeInfo.setType(rent_type + "");
			homeInfo.setSale(mRelease_home_ed_rent_price.getText().toString());
			homeInfo.setLongitude(longitude == 0 ? dbHelper.getlongitude()
					: longitude + "");
			homeInfo.setLatitude(latitude == 0 ? dbHelper.getlatitude()
					: latitude + "");
			homeInfo.setImg(getUrlImagListParam(picURL_main_pic, picURLs));
			homeInfo.setReal_img(getRealUrlImageListParam(picURL_main_pic,
					picURLs));
			homeInfo.setState("1");

			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.post(this, Constants.SERVER + "/fang.php",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String context = new String(responseBody);
							System.out.println(context);
							hideProgressDialog();
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(context);
								if (jsonObject.optInt("code") == 1) {
									String homeid = jsonObject.optJSONObject(
											"data").optString("fang_id");
									homeInfo.setHomeId(homeid);
									save2DB(homeInfo);
									EventBus.getDefault().post(
											new EventBusNotice(EventBusNotice.RELEASEHOMEINFO_CHANGE));
									finish();
								} else {
									String msg = jsonObject.optString("msg");
									ToastUtils.showMsg(
											ReleaseHomeActivity.this, msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onStart() {
							super.onStart();
							showProgressDialog(R.string.string_release);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							hideProgressDialog();
							ToastUtils.showMsg(ReleaseHomeActivity.this,
									R.string.netWorkError);
						}

					});
		}
	}

	public void uploadHomePic(final ImageView iv_del,
			final ProgressBar progressBar, Bitmap bitmap, final int type) {
		// The picture's place among the URLs is taken now, in the order of the tiles; its upload
		// fills it in. Until then (or without a picture) its real_img stays null.
		final PicURL picURL = new PicURL();
		// A later call with PIC_TYPE_HEAD replaces picURL_main_pic. A response still pending for
		// the older main picture then fills only the discarded slot.
		if (type == PIC_TYPE_HEAD)
			picURL_main_pic = picURL;
		else if (type == PIC_TYPE_CONTENT)
			picURLs.add(picURL);
		// A null bitmap leaves the slot registered with a null real_img. isPicUploaded then
		// reports false and blocks release.
		if (bitmap == null)
			return;
		RequestParams params = new RequestParams();
		params.add("op", "pub_img");
		params.add("id", dbHelper.getUID());
		params.add("token", dbHelper.getAccessToken());
		try {
			// The bitmap is sent as a file part named "img" under op pub_img, together with the
			// user id and token.
			params.put("img", bitmap2File(bitmap));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post(getApplicationContext(),
				Constants.SERVER + "/fang.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String context = new String(responseBody);
						System.out.println(context);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(context);
							int code = jsonObject.optInt("code");
							// The delete icon is re-enabled whatever the outcome, so the tile can
							// be removed again once the request ends.
							if (iv_del != null)
								iv_del.setEnabled(true);
							if (progressBar != null)
								progressBar.setVisibility(View.INVISIBLE);
							// On code 1, data holds a JSON object whose img and real_img fields
							// Gson maps onto a PicURL by field name.
							if (code == 1) {
								PicURL uploaded = new Gson().fromJson(
										jsonObject.optString("data"),
										PicURL.class);
								// The fields are copied into the existing slot rather than
								// replacing it, because that object is what sits in picURLs or
								// picURL_main_pic.
								picURL.img = uploaded.img;
								picURL.real_img = uploaded.real_img;

								showPicURL();
							} else {
								ToastUtils.showMsg(ReleaseHomeActivity.this,
										jsonObject.optString("msg"));
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onStart() {
						super.onStart();
						// The tile's delete icon is disabled while its upload runs, so the slot
						// cannot be removed before the response fills it.
						if (iv_del != null)
							iv_del.setEnabled(false);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						if (iv_del != null)
							iv_del.setEnabled(true);
						if (progressBar != null)
							progressBar.setVisibility(View.INVISIBLE);
						ToastUtils.showMsg(ReleaseHomeActivity.this,
								R.string.netWorkError);
					}

				});
	}

	/**
	 * Checks run in form order and stop at the first failure, so only one toast is shown per tap.
	 */
	public boolean checkReleaseHomeInfoComplete() {
		boolean result = true;
		if (StringUtil.isBlank(mRelease_home_ed_place_name.getText().toString())) {
			result = false;
			ToastUtils
					.showMsg(this, R.string.string_releasehome_input_villageName);
		} else if (StringUtil.isBlank(mRelease_home_ed_home_msg.getText()
				.toString())) {
			result = false;
			ToastUtils.showMsg(this, R.string.string_releasehome_input_detialInfo);
		} else if (rent_type == RENT_NOT_SELECT) {
			result = false;
			ToastUtils.showMsg(this, R.string.string_releasehome_input_rentType);
		} else if (StringUtil.isBlank(mRelease_home_ed_rent_price.getText()
				.toString())) {
			result = false;
			ToastUtils.showMsg(this, R.string.string_releasehome_input_price);
		} else if (StringUtil
				.isBlank(mRelease_home_ed_detial.getText().toString())) {
			result = false;
			ToastUtils.showMsg(this, R.string.string_releasehome_input_detialIntroduce);
		} else if (!isPicUploaded()) {
			result = false;
			ToastUtils.showMsg(this, R.string.string_releasehome_pic_not_uploaded);
		}
		return result;
	}

	public boolean isPicUploaded() {
		// The main picture and every extra picture need a non-null real_img. A failed or pending
		// upload keeps this false.
		if (picURL_main_pic.real_img == null)
			return false;
		for (PicURL picURL : picURLs) {
			if (picURL.real_img == null)
				return false;
		}
		return true;
	}

	public String getRealUrlImageListParam(PicURL picURL_main_pic,
			List<PicURL> picURLs) {
		{
			String param = "";
			// Joins main then extra URLs with '|'. For example, main "a" with extras "b" and "c"
			// gives "a|b|c". The main entry is always present, so the trailing-separator trim
			// never sees an empty string.
			param += picURL_main_pic.real_img + "|";
			for (PicURL picURL : picURLs) {
				param += picURL.real_img + "|";
			}
			// Removes the final '|' left after the last entry.
			return param.substring(0, param.length() - 1);
		}
	}

	public String getUrlImagListParam(PicURL picURL_main_pic,
			List<PicURL> picURLs) {
		String param = "";
		param += picURL_main_pic.img + "|";
		for (PicURL picURL : picURLs) {
			param += picURL.img + "|";
		}
		return param.substring(0, param.length() - 1);
	}

	public List<PicURL> getPicUrlList(String str_urls, String str_realurls) {
		List<PicURL> picURLs = new LinkedList<ReleaseHomeActivity.PicURL>();
		// split takes a regular expression, so the '|' must be escaped; an unescaped pipe would
		// split between every character.
		String[] str = str_urls.split("\\|");
		for (int i = 0; i < str.length; i++) {
			PicURL picURL = new PicURL();
			picURL.img = str[i];
			picURLs.add(picURL);
		}

		// When no real list is stored, each real_img copies its img.
		if (str_realurls == null)
			for (int i = 0; i < picURLs.size(); i++) {
				picURLs.get(i).real_img = picURLs.get(i).img;
			}
		else {
			String[] _str = str_realurls.split("\\|");
			// Pairs entries by position up to the shorter list. For example, "a|b" with "x" gives
			// a/x and b with a null real_img.
			for (int i = 0; i < _str.length && i < picURLs.size(); i++) {
				picURLs.get(i).real_img = _str[i];
			}
		}
		return picURLs;
	}

	public void showPicURL() {
		// Only prints the number of extra-picture slots after each successful upload.
		System.out.println(picURLs.size());
	}

	public void save2DB(MyReleaseHomeInfo homeInfo) {
		// Saves the record through dbHelper, both after publishing and after editing.
		dbHelper.addto_myReleaseHomeInfo(homeInfo);
	}

	/**
	 * Because of its onEventMainThread name, EventBus delivers notices to this method on the main
	 * thread. LOGOUT closes the form, and CONFICT opens MainActivity.
	 */
	public void onEventMainThread(EventBusNotice eventBusNotice) {
		if (eventBusNotice.getNoticeCode() == EventBusNotice.LOGOUT) {
			finish();
		} else if (eventBusNotice.getNoticeCode() == EventBusNotice.CONFICT) {
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
		}
		
	}

	/**
	 * One picture's pair of server URLs. img is what the screen displays and stores; real_img is
	 * what release sends as "img". Gson fills both fields by their names.
	 */
	class PicURL {
		String img;
		String real_img;
	}

	@Override
	int getLayoutId() {
		// Supplies the layout whose view ids bindViews looks up.
		return R.layout.activity_release_home;
	}

	@Override
	boolean hasEventBus() {
		return true;
	}

}
