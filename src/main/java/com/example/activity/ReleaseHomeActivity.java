/*
 * Drives one screen that publishes a new rental listing or edits a stored one: it gathers the
 * title, description, rent type, price, details, location and up to six pictures, then posts them
 * to the server and saves the listing in the local database. initView reads the mode from the
 * intent and builds the picture grid, which starts with only an "add" tile. In release mode it
 * also reads the main picture from the intent and uploads it; in edit mode it fills the form from
 * the database. Each picture is uploaded as soon as it is chosen. The tiles in relativeLayouts and
 * the entries in picURLs share one order, and tile indexes are recovered from view ids in onClick.
 * Submitting is refused until every field is filled and every upload has returned a real_img, and
 * the EventBus registration made in initView is undone in onDestroy.
 */
package com.example.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.bean.EventBusNotice;
import com.example.database.DBHelper;
import com.example.database.MyReleaseHomeInfo;
import com.example.utils.BitmapUtils;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtils;
import com.example.widget.PopupWindow_PickPic;
import com.example.widget.PopupWindow_RentType;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.image.SmartImageView;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.release_home_activity)
@NoTitle
public class ReleaseHomeActivity extends BaseActivity implements OnClickListener{
	

	@ViewById
	ImageView actionbar_iv_back;

	@ViewById
	LinearLayout actionbar_ll_back;

	@ViewById
	LinearLayout actionbar_ll_rightText;

	@ViewById
	TextView actionbar_tv_rightText;

	@ViewById
	ImageView actionbar_iv_rightBtn;

	@ViewById
	TextView actionbar_tv_title;
	
	@ViewById
	RelativeLayout actionbar;

	/**
	 * Clicking this field opens place selection, and its text is set from that result. The chosen
	 * coordinates go into longitude and latitude.
	 */
	@ViewById
	EditText release_home_ed_place_name;

	@ViewById
	EditText release_home_ed_home_msg;

	/**
	 * Only the label of the rent choice is shown here. The numeric choice lives in rent_type.
	 */
	@ViewById
	EditText release_home_ed_rent_type;

	@ViewById
	EditText release_home_ed_rent_price;

	/**
	 * Filled from the NoteActivity result rather than typed directly.
	 */
	@ViewById
	EditText release_home_ed_detial;
	
	@ViewById
	LinearLayout release_home_ll;

	/**
	 * In release mode this view is sized to a square as wide as the screen. In edit mode it loads
	 * the stored main URL.
	 */
	@ViewById
	SmartImageView release_home_iv_background;
	
	@ViewById
	Button  release_home_btn_change_pic;
	
	@ViewById
	RelativeLayout release_home_rl_headLayout;
	
    /**
     * Holds row1 and row2, which are rebuilt by setTableLayout after every add or delete.
     */
    @ViewById
    TableLayout release_home_tabtable_addView;
	
    @ViewById
    RelativeLayout release_home_rl_place_name;
    
	/**
	 * Holds one entry per content picture, in the same order as the picture tiles, with the add
	 * tile left out. Entries come from uploadHomePic or from the stored record.
	 */
	List<PicURL> picURLs = new LinkedList<PicURL>();
	/**
	 * Replaced with a fresh entry by every head-picture upload, so it always belongs to the latest
	 * main picture.
	 */
	PicURL picURL_main_pic = new PicURL();
	
	
	//头像图片高度
	private int pic_head_width = 500;
	/**
	 * Content pictures are cropped and scaled to this side, and head pictures to pic_head_width,
	 * both in pixels.
	 */
	private int pic_content_width = 600;
	
	/**
	 * Stays -1 until the user picks a type, and checkReleaseHomeInfoComplete refuses to submit
	 * while it does. The value is sent as text, for example "2" for RENT_ENTIRE.
	 */
	int rent_type = RENT_NOT_SELECT;
	
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int PIC_TYPE_HEAD = 0;
	public static final int PIC_TYPE_CONTENT = 1;
	public static final int REQUEST_CODE_PICK_IMAGE_ITEM = 1;
	public static final int REQUEST_CODE_PICK_IMAGE_MAIN = 2;
	
	public static final int REQUEST_CODE_HOME_INFO_DETIAL = 3;
	public static final int REQUEST_CODE_HOME_SELECT_PLACE = 4;
	
	
	/**
	 * Read from the intent extra "mode". It picks between publishing ("pub") and editing ("edit")
	 * and decides whether the change-picture button shows.
	 */
	public static final int MODE_RELEASE = 0;
	public static final int MODE_EDIT = 1;
	int mode = MODE_RELEASE;
	
	public static final int MODE_ADD_PIC_BITMAP = 0;
	public static final int MODE_ADD_PIC_URL = 1;
	
	public static final int RENT_NOT_SELECT = -1;
	public static final int RENT_JOIN = 1;
	public static final int RENT_ENTIRE = 2;
	public static final int RENT_SHORT = 3;
	/**
	 * Id bases: the tile at index i gets rl_id+i, iv_pic_id+i and iv_del_id+i. With at most seven
	 * tiles the three ranges stay 100 apart and never overlap, so onClick can get i back by
	 * subtraction.
	 */
	int rl_id  = 100;
	int iv_pic_id = 200;
	int iv_del_id = 300;
	RelativeLayout.LayoutParams layoutParams_iv_pic_home;
	RelativeLayout.LayoutParams layoutParams_iv_del;
	/**
	 * Tiles in display order. The add tile is always the last element.
	 */
	List<RelativeLayout> relativeLayouts;
	RelativeLayout.LayoutParams rl_headpic_layoutParams;
	int pic_margin = 10;
	/**
	 * Counts the pictures added minus those deleted. onClick compares it with the clicked picture
	 * index to recognise the add tile.
	 */
	int addPic_No = 0;
	
	/**
	 * Up to three tiles go into row1 and the rest into row2.
	 */
	TableRow row1;
	TableRow row2;
	
	int phoneWidth;
	
	//最大添加的图片
	final int PIC_MAXNUM = 6;
	
	/**
	 * The latest main picture after cropping and scaling, or null if it could not be read.
	 */
	Bitmap bitmap_main;
	
	
	PopupWindow_PickPic popupWindow;
	/**
	 * Built fresh in initView and filled at submit time. It is written to the database only after
	 * the server accepts it.
	 */
	MyReleaseHomeInfo homeInfo;
	PopupWindow_RentType rentTypePopUpWindwon;
	/**
	 * The stored record loaded in edit mode, or null if none matched homeId.
	 */
	MyReleaseHomeInfo myReleaseHomeInfo;
	
	String homeId;
	/**
	 * A value of 0 means no place was chosen. Both submit paths then send dbHelper's stored
	 * coordinates instead.
	 */
	double longitude = 0;
	double latitude = 0;
	
	
	@AfterViews
	public void initView(){
		
		// Lets onEventMainThread receive notices. onDestroy unregisters to balance this call.
		EventBus.getDefault().register(this);
		// Must be set before updateDataWithDB and the submit methods, which all read through
		// dbHelper.
		dbHelper = DBHelper.getInstance(getApplicationContext());
		
		if(getIntent()!=null){
			mode = getIntent().getIntExtra("mode", MODE_RELEASE);
		}
		
		// The order matters. The first two calls read mode, and initRelativeLayout must create the
		// add tile before initTabLayout lays it out and before updateDataWithDB inserts tiles in
		// front of it.
		initOtherView();
		initHeadPic();
		initRelativeLayout();
		initTabLayout();
		
		// In edit mode the tiles come from stored URLs, and homeId is later sent as fang_id.
		if(mode == MODE_EDIT){
			homeId = getIntent().getStringExtra("homeid");
			updateDataWithDB(homeId);
		}
		
		actionbar_tv_rightText.setText(getString(R.string.str_release));
		actionbar_ll_rightText.setVisibility(View.VISIBLE);
		actionbar_iv_rightBtn.setVisibility(View.GONE);
		actionbar_tv_title.setText("发布");
		// Puts the cursor after any text already in the description field.
		release_home_ed_home_msg.setSelection(release_home_ed_home_msg.getText().toString().length());
		homeInfo = new MyReleaseHomeInfo();
	}
	/**
	 * 根据数据库更新视图 
	 * @param homeId
	 */
	public void updateDataWithDB(String homeId){
		// If no record matches, the form stays empty.
		myReleaseHomeInfo  = dbHelper.read_MyReleaseInfo_From_HomeId(homeId);
		if(myReleaseHomeInfo!=null){
			// The stored lists start with the main picture. For img "m|a|b" the main entry becomes
			// m and picURLs ends as [a, b]. split always yields at least one element, so get(0)
			// has an entry.
			picURLs = getPicUrlList(myReleaseHomeInfo.getImg(), myReleaseHomeInfo.getReal_img());
			picURL_main_pic.img = picURLs.get(0).img;
			picURL_main_pic.real_img = picURLs.get(0).real_img;
			picURLs.remove(0);
			
			// The stored coordinates must be numeric text, since parseDouble throws
			// NumberFormatException otherwise.
			longitude = Double.parseDouble(myReleaseHomeInfo.getLongitude());
			latitude = Double.parseDouble(myReleaseHomeInfo.getLatitude());
			
			// URL tiles start no upload, because their entries are already in picURLs with
			// real_img set.
			for (int i = 0; i < picURLs.size(); i++) {
				addRelayout2TableLayout(null, picURLs.get(i).img,MODE_ADD_PIC_URL);
            }
			release_home_iv_background.setImageUrl(picURL_main_pic.img);
			release_home_ed_place_name.setText(myReleaseHomeInfo.getTitle());
			release_home_ed_home_msg.setText(myReleaseHomeInfo.getDescription());
			
			// The stored type codes "1", "2" and "3" map to the three rent constants. Any other
			// value leaves rent_type at RENT_NOT_SELECT, so submit asks for a type.
			if(myReleaseHomeInfo.getType().equals("1")){
				release_home_ed_rent_type.setText("合租");
				rent_type = RENT_JOIN;
			}else if(myReleaseHomeInfo.getType().equals("2")){
				release_home_ed_rent_type.setText("整租");
				rent_type = RENT_ENTIRE;
				
			}else if(myReleaseHomeInfo.getType().equals("3")){
				release_home_ed_rent_type.setText("短租");
				rent_type = RENT_SHORT;
			}
			release_home_ed_rent_price.setText(myReleaseHomeInfo.getSale());
			release_home_ed_detial.setText(myReleaseHomeInfo.getContent());
		}
	}
	
	/**
	 * 发布模式显示更换图片按钮，编辑模式隐藏
	 */
	public void initOtherView(){
		// In edit mode the main picture cannot be replaced from this screen.
		if(mode == MODE_RELEASE){
			release_home_btn_change_pic.setVisibility(View.VISIBLE);
			
		}else{
			release_home_btn_change_pic.setVisibility(View.GONE);
		}
	}
	/**
	 * 初始化图片
	 */
	public void initHeadPic(){
		// Cached here for the square head view.
		phoneWidth = getPhonewidth();
		
		//如果是发布模式才像顶部添加图片，编辑模式则不需要
		if(mode == MODE_RELEASE){
			ContentResolver resolver = getContentResolver();
			Bitmap bitmap = null;
			// Release mode expects the caller to pass the picked main picture as a URI string in
			// "str_uri_headpic".
			Uri uri_headpic = Uri.parse(getIntent().getStringExtra("str_uri_headpic"));
			if (uri_headpic != null) {
				try {
					// A read failure leaves bitmap null. uploadHomePic then only installs an empty
					// main entry, and submit stays blocked until a new main picture is uploaded.
					bitmap = MediaStore.Images.Media.getBitmap(resolver, uri_headpic);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					// Cropped to a centred square, then scaled to pic_head_width on each side.
					bitmap = dealSuitPic(bitmap, PIC_TYPE_HEAD);
				}
				bitmap_main = bitmap;
				// Starts the upload at once. picURL_main_pic is swapped for this picture's entry
				// before the request is sent.
				uploadHomePic(null,null, bitmap_main, PIC_TYPE_HEAD);
				rl_headpic_layoutParams = new RelativeLayout.LayoutParams(phoneWidth, phoneWidth);
				release_home_iv_background.setLayoutParams(rl_headpic_layoutParams);
				release_home_iv_background.setImageBitmap(bitmap);
			}
		
		}
	}
	
	public void initTabLayout(){
		
		TableLayout.LayoutParams layoutParams;  
        layoutParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);  
        // Gives each row a top gap of pic_margin pixels.
        layoutParams.setMargins(0, pic_margin, 0, 0);
        row1 = new TableRow(this);
        row2 = new TableRow(this);
        
        
        row1.setLayoutParams(layoutParams);
        row2.setLayoutParams(layoutParams);
        // At this point relativeLayouts holds only the add tile, so a single row is shown.
        setTableLayout(relativeLayouts, release_home_tabtable_addView, row1, row2);
		
	}
	
	public void initRelativeLayout(){
		
		
		// Each tile's picture is a square one third of the screen wide, for example 360 px on a
		// 1080 px screen. This fits three tiles to a row.
		layoutParams_iv_pic_home = new RelativeLayout.LayoutParams(getHomePicWidth(), getHomePicWidth());
		layoutParams_iv_del = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams_iv_del.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams_iv_del.setMargins(0, 15, 15, 0);
		Bitmap bitmap_add_pic = BitmapFactory.decodeResource(getResources(), R.drawable.tianjiazhaopian_2x);
		relativeLayouts = new LinkedList<RelativeLayout>();
		// Creates the add tile at index 0. Passing true hides its delete icon and skips any
		// upload.
		relativeLayouts.add(getRelativeLayout(0, rl_id, iv_del_id, iv_pic_id, layoutParams_iv_pic_home, layoutParams_iv_del, bitmap_add_pic,null,true));
	}
	
	public int getHomePicWidth(){
		return getPhonewidth()/3;
	}
	
	public int getPhonewidth(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;
		return widthPixels;
	}
	
	
	@Override
	public void onClick(View v) {
		System.out.println("id:"+v.getId());
		int id = v.getId();
		//删除操作
		if((id<=iv_del_id+PIC_MAXNUM-1)&&(id>=iv_del_id)){
			deletePic(id);
		}
		System.out.println("addPic_No:"+addPic_No);
		//添加操作
		if(id- iv_pic_id == addPic_No){
			selectPicFromAlbum(REQUEST_CODE_PICK_IMAGE_ITEM);
		}
		
	}
	//更换背景图片
	@Click
	public void  release_home_btn_change_pic(){
		selectPicFromAlbum(REQUEST_CODE_PICK_IMAGE_MAIN);
	}
	
	@Click
	public void actionbar_ll_back(){
		finish();
	}
	
	
	@Click
    public void actionbar_ll_rightText(){
        if(mode == MODE_RELEASE){
        	release_home_info();
        }else{
        	release_edit_home_info();
        }
    }
	@Click
    public void release_home_ed_rent_type(){
		
		OnClickListener onClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rent_type_tv_join:
					rent_type = RENT_JOIN;
					rentTypePopUpWindwon.dismiss();
					release_home_ed_rent_type.setText(getString(R.string.str_joint_rent));
					break;
				case R.id.rent_type_tv_entire:
					rent_type = RENT_ENTIRE;
					rentTypePopUpWindwon.dismiss();
					release_home_ed_rent_type.setText(getString(R.string.str_entire_rent));
					break;
				case R.id.rent_type_tv_short:
					rent_type = RENT_SHORT;
					rentTypePopUpWindwon.dismiss();
					release_home_ed_rent_type.setText(getString(R.string.str_short_rent));
					break;
				default:
					break;
				}
				
			}
		};
		rentTypePopUpWindwon = new PopupWindow_RentType(this, onClickListener);
		rentTypePopUpWindwon.showAtLocation(release_home_ll, Gravity.BOTTOM, 0, 0);
	}
	
	@Click
    public void release_home_ed_detial(){
		Intent intent = new Intent(this, NoteActivity_.class);
		intent.putExtra("type", 1);
		String initData = release_home_ed_detial.getText().toString();
		System.out.println("initData:"+initData);
		if(initData!=null && !StringUtil.isBlank(initData)){
			intent.putExtra("desc", initData);
		}
		startActivityForResult(intent, REQUEST_CODE_HOME_INFO_DETIAL);
	}
	
	@Click
	public void release_home_ed_place_name(){
		Intent intent = new Intent(this, ReleaseSelectPlaceActivity_.class);
		startActivityForResult(intent, REQUEST_CODE_HOME_SELECT_PLACE);
	}
	
	
	
	/**
	 * Here id is a delete icon id. After removal the later tiles are renumbered, the grid is
	 * rebuilt and addPic_No drops by one, so the add tile's index keeps matching the onClick test.
	 */
	public void deletePic(int id){
		System.out.println(id);
		System.out.println("picURLs:"+picURLs.size());
		// The tile position is used as the index into both relativeLayouts and picURLs. Both hold
		// pictures in the same order, since uploadHomePic adds a picture's entry with its tile.
		relativeLayouts.remove(id-iv_del_id);
		picURLs.remove(id-iv_del_id);
		// For example, deleting index 1 from [p0, p1, p2, add] leaves [p0, p2, add]. p2 is
		// renumbered to 201/301 and the add tile to 202/302.
		resetId_del(relativeLayouts,id-iv_del_id);
		setTableLayout(relativeLayouts, release_home_tabtable_addView, row1, row2);
		addPic_No--;
	}
	
	/**
	 * Child 0 is the picture and child 1 the delete icon, in the order getRelativeLayout adds
	 * them. The tile's own rl id is left unchanged.
	 */
	public void resetId_del(List<RelativeLayout> layouts, int id){
		for(int i = id; i < layouts.size(); i++){
			layouts.get(i).getChildAt(1).setId(iv_del_id+i);
			layouts.get(i).getChildAt(0).setId(iv_pic_id+i);
		}
	}
	
	/**
	 * Renumbers every tile, because an insertion in front of the add tile shifts it by one.
	 */
	public void resetId_add(List<RelativeLayout> layouts){
		for(int i = 0; i < layouts.size(); i++){
			layouts.get(i).getChildAt(1).setId(iv_del_id+i);
			layouts.get(i).getChildAt(0).setId(iv_pic_id+i);
		}
	}
	
	
	/**
	 * Rows and table are emptied first, because a view can have only one parent and re-adding an
	 * attached tile would throw. With fewer than three tiles a single row is used. Otherwise tiles
	 * 0 to 2 go to row1 and the rest to row2. With seven tiles (six pictures plus the add tile)
	 * the last one, the add tile, is left out, so no more than six show.
	 */
	public void setTableLayout(List<RelativeLayout> layouts, TableLayout tableLayout, TableRow row1, TableRow row2){

        tableLayout.removeAllViews();
        row1.removeAllViews();
        row2.removeAllViews();

        if(layouts.size() < 3){
            for (RelativeLayout relativeLayout : layouts) {
                row1.addView(relativeLayout);
            }
            tableLayout.addView(row1);

            return;
        }

        for (int i = 0; i < (layouts.size() == 7 ? layouts.size() - 1 : layouts.size()); i++) {
            if(i<3){
                row1.addView(layouts.get(i));
            }else{
                row2.addView(layouts.get(i));
            }
        }

        tableLayout.addView(row1);
        tableLayout.addView(row2);
	}
	
	/**
	 * Builds one tile holding the picture view and then the delete icon, with ids derived from i.
	 * A tile given a bitmap shows it and, unless it is the add tile, overlays a spinner and starts
	 * its upload, which appends its entry to picURLs. Bitmap tiles must therefore be created in
	 * tile order. A tile given a URL only loads that URL.
	 */
	public RelativeLayout getRelativeLayout(int i, int rl_id,int iv_del_id, int iv_pic_id, RelativeLayout.LayoutParams layoutParams_iv_pic_home,RelativeLayout.LayoutParams  layoutParams_iv_del, Bitmap bitmap, String bitmap_url, boolean isAddImageView){
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setId(rl_id+ i);
		  ImageView imagView_del = new ImageView(this);  
	      imagView_del.setId(iv_del_id+ i);
	      imagView_del.setImageDrawable(getResources().getDrawable(R.drawable.shanchu_2x));
	      imagView_del.setScaleType(ImageView.ScaleType.FIT_XY);
	      imagView_del.setLayoutParams(layoutParams_iv_del);
	      imagView_del.setOnClickListener(this);
	      SmartImageView imageView_pic = new SmartImageView(this);
	      imageView_pic.setId(iv_pic_id+ i);
	      imageView_pic.setPadding(5, 5, 5, 5);
	      imageView_pic.setScaleType(ImageView.ScaleType.FIT_XY);
	      
	      
	      if(isAddImageView){
	    	  imagView_del.setVisibility(View.GONE);
	      }
	      imageView_pic.setLayoutParams(layoutParams_iv_pic_home);
	      imageView_pic.setOnClickListener(this);
	      relativeLayout.addView(imageView_pic);
	      relativeLayout.addView(imagView_del);
	      
	      if(bitmap!=null){
	    	  imageView_pic.setImageBitmap(bitmap);
	    	  
	    	  if(!isAddImageView){
	    		  final ProgressBar progressBar  = new ProgressBar(this);
	    		  RelativeLayout.LayoutParams pb_rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    		  pb_rl.addRule(RelativeLayout.CENTER_IN_PARENT);
	    		  progressBar.setLayoutParams(pb_rl);
	    		  relativeLayout.addView(progressBar);
	    		  uploadHomePic(imagView_del,progressBar,bitmap, PIC_TYPE_CONTENT);
	    	  }

	      }else if(bitmap_url!=null){
	    	  imageView_pic.setImageUrl(bitmap_url);
	      }
		return  relativeLayout;
	}
	
	public void selectPicFromAlbum(int RequestCode){
		 // Opens a picker over external images. The chosen URI comes back in onActivityResult
		 // under RequestCode.
		 Intent intent = new Intent(Intent.ACTION_PICK, null);
         intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
         startActivityForResult(intent, RequestCode);
	}
	
	/**
	 * Inserts the new tile just before the add tile. The size check allows adding while at most
	 * six tiles exist, so the grid stops at six pictures. The id passed is the pre-insert size,
	 * and resetId_add then corrects all ids. The mode parameter here shadows the activity's mode
	 * field.
	 */
	public void addRelayout2TableLayout(Bitmap bitmap,String bitmap_url,int mode){
		
		if(relativeLayouts.size() <= PIC_MAXNUM ){
			if(mode == MODE_ADD_PIC_BITMAP){
				relativeLayouts.add(relativeLayouts.size() - 1,getRelativeLayout(relativeLayouts.size(), rl_id, iv_del_id, iv_pic_id, layoutParams_iv_pic_home, layoutParams_iv_del, bitmap,null,false));
			}else{
				relativeLayouts.add(relativeLayouts.size() - 1,getRelativeLayout(relativeLayouts.size(), rl_id, iv_del_id, iv_pic_id, layoutParams_iv_pic_home, layoutParams_iv_del, null,bitmap_url,false));
			}
			
			resetId_add(relativeLayouts);
			setTableLayout(relativeLayouts, release_home_tabtable_addView, row1, row2);
		
		}
		
		// Counts every call, including tiles restored in edit mode.
		addPic_No++;
	}
	
	/**
	 * Returns null when the content cannot be read. Callers skip or clear the picture in that
	 * case.
	 */
	public Bitmap getBitmapFromURI(Uri uri){
		ContentResolver resolver = getContentResolver();
		Bitmap  bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	  /**
	   * Cuts the largest centred square. For a 400x300 bitmap, wh=300, retX=50 and retY=0.
	   */
	  public static Bitmap ImageCrop(Bitmap bitmap) {
	        int w = bitmap.getWidth(); // 得到图片的宽，高
	        int h = bitmap.getHeight();
	        int wh = w > h ? h : w;// 裁切后所取的正方形区域边长

	        int retX = w > h ? (w - h) / 2 : 0;//基于原图，取正方形左上角x坐标
	        int retY = w > h ? 0 : (h - w) / 2;
	 
	        return Bitmap.createBitmap(bitmap, retX, retY, wh, wh, null, false);
	     }
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PICK_IMAGE_ITEM) {
			if (data != null) {
				Uri uri_pic = data.getData();
				// Picked content pictures are cropped and scaled before they become tiles. A picture
				// that cannot be read makes no tile.
				Bitmap bitmap = getBitmapFromURI(uri_pic);
				if (bitmap != null) {
					addRelayout2TableLayout(dealSuitPic(bitmap,PIC_TYPE_CONTENT),null,MODE_ADD_PIC_BITMAP); //根据图片的类型不同采用不同尺寸
				}
			}
		} else if(requestCode == REQUEST_CODE_PICK_IMAGE_MAIN){
			if (data != null) {
				Uri uri_pic = data.getData();
				Bitmap bitmap = getBitmapFromURI(uri_pic);
				// A new main picture is cut like the first one, shown and uploaded. Its upload
				// replaces picURL_main_pic.
				if (bitmap != null) {
					bitmap = dealSuitPic(bitmap, PIC_TYPE_HEAD);
				}
				bitmap_main = bitmap;
				release_home_iv_background.setImageBitmap(bitmap);
				uploadHomePic(null,null, bitmap_main, PIC_TYPE_HEAD);
			}
		} else if(requestCode == REQUEST_CODE_HOME_INFO_DETIAL){
			if(resultCode == Activity.RESULT_OK){
				String info = data.getStringExtra("info");
				release_home_ed_detial.setText(info);
			}
			
		}else if(requestCode == REQUEST_CODE_HOME_SELECT_PLACE){
			if(resultCode == Activity.RESULT_OK){
				String placeName = data.getStringExtra("placeName");
				// The coordinates arrive as strings and must be numeric for parseDouble.
				longitude = Double.parseDouble(data.getStringExtra("longitude"));
				latitude = Double.parseDouble(data.getStringExtra("latitude"));
				release_home_ed_place_name.setText(placeName);
			}
		}
	}
	/**
	 *  根据图片的类型不同采用不同尺寸处理
	 * @param bitmap
	 * @param type
	 * @return
	 */
	public Bitmap dealSuitPic(Bitmap bitmap,int type){
		
		int pic_size = 0;
		if(type == PIC_TYPE_HEAD){
			pic_size = this.pic_head_width; 
		}else{
			pic_size = this.pic_content_width;
		}
		return BitmapUtils.createBitmapBySize(ImageCrop(bitmap), pic_size, pic_size);
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		hideSoftInputView();
	}
	
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		// Any view's window token identifies this window. The price field is used only to reach
		// it.
		manager.hideSoftInputFromWindow(findViewById(R.id.release_home_ed_rent_price)
				.getWindowToken(), 0);
	}
	

	/**
	 * Reads the file path from the DATA column. Returns null when the query yields no row.
	 */
	private String uri2path(Uri uri) {
		  String res = null;
		  String[] proj = { MediaStore.Images.Media.DATA };
		  Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		  if(cursor.moveToFirst()){
		   int column_index = cursor.getColumnIndexOrThrow(proj[0]);
		   res = cursor.getString(column_index);
		  }
		  cursor.close();
		  return res;
	}
	public File uri2File(Uri uri){
		String path = uri2path(uri);
		File file = new File(path);
		return file;
	}
	
    /**
     * insertImage saves the bitmap as a new image titled "headpic" in the shared media store and
     * returns its content URI as a string. The file behind that URI is then sent, so every upload
     * also adds an image to the device gallery.
     */
    public File bitmap2File(Bitmap bitmap){
    	Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(ReleaseHomeActivity.this.getContentResolver(), bitmap,"headpic", null));
    	System.out.println(uri.getPath());
    	return uri2File(uri);
    	
    }
	
	
	/**
	 * Runs only after validation. The request sends only the server-side real_img list, while the
	 * local record keeps both lists. On code 1 the server's fang_id is stored, the record is
	 * saved, a "releaseHomeInfo_change" notice is posted and the screen closes.
	 */
	public void release_home_info(){
		if(checkReleaseHomeInfoComplete()){
			
			RequestParams params = new RequestParams();
			params.add("op", "pub");
			params.add("id", dbHelper.getUID());
			params.add("token", dbHelper.getAccessToken());
			params.add("title", release_home_ed_place_name.getText().toString());
			params.add("description", release_home_ed_home_msg.getText().toString());
			params.add("content", release_home_ed_detial.getText().toString());
			params.add("type", rent_type + "");
			params.add("sale", release_home_ed_rent_price.getText().toString());
			
			// A coordinate of 0 means no place was picked, so the value stored in dbHelper is
			// sent.
			params.add("longitude",longitude == 0? dbHelper.getlongitude():longitude+"");
			params.add("latitude", latitude == 0?dbHelper.getlatitude():latitude+"");
			params.add("img", getRealUrlImageListParam(picURL_main_pic, picURLs));
			
			
			// A null id marks a new local row.
			homeInfo.setId(null);
			homeInfo.setUserId(dbHelper.getUID());
			homeInfo.setTitle(release_home_ed_place_name.getText().toString());
			homeInfo.setDescription(release_home_ed_home_msg.getText().toString());
			homeInfo.setContent(release_home_ed_detial.getText().toString());
			homeInfo.setType(rent_type + "");
			homeInfo.setSale(release_home_ed_rent_price.getText().toString());
			
			homeInfo.setLongitude(longitude == 0? dbHelper.getlongitude():longitude+"");
			homeInfo.setLatitude(latitude == 0?dbHelper.getlatitude():latitude+"");
			homeInfo.setImg(getUrlImagListParam(picURL_main_pic, picURLs));
			homeInfo.setReal_img(getRealUrlImageListParam(picURL_main_pic, picURLs));
			homeInfo.setState("1");
			
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.post(ReleaseHomeActivity.this, "https://api.rental.example/fang.php", params, new AsyncHttpResponseHandler(){
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					hideProgressDialog();
					String context = new String(responseBody);
					System.out.println(context);
					
					try {
						JSONObject jsonObject = new JSONObject(context);
						// Any code other than 1 shows the server's "msg" and keeps the screen
						// open.
						if(jsonObject.optInt("code")==1){
							String homeid = jsonObject.optJSONObject("data").optString("fang_id");
							homeInfo.setHomeId(homeid);
							save2DB(homeInfo);
							EventBus.getDefault().post(new EventBusNotice("releaseHomeInfo_change"));
							ReleaseHomeActivity.this.finish();
						}else{
							String msg = jsonObject.optString("msg");
							ToastUtils.showMsg(ReleaseHomeActivity.this, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					hideProgressDialog();
					ToastUtils.showMsg(ReleaseHomeActivity.this, R.string.netWorkError);
				}
				@Override
				public void onStart() {
					super.onStart();
					// The dialog shown here is hidden in both onSuccess and onFailure.
					showProgressDialog("发布中...");
				}
			});
		}
		
	}
	
	
	/**
	 * Mirrors release_home_info but sends op "edit" with fang_id set to homeId, and saves the
	 * record with the fang_id the server returns.
	 */
	public void release_edit_home_info(){
		if(checkReleaseHomeInfoComplete()){
			RequestParams params = new RequestParams();
			params.add("op", "edit");
			params.add("id", dbHelper.getUID());
			params.add("token", dbHelper.getAccessToken());
			params.add("title", release_home_ed_place_name.getText().toString());
			params.add("fang_id", homeId);
			params.add("description", release_home_ed_home_msg.getText().toString());
			params.add("content", release_home_ed_detial.getText().toString());
			params.add("type", rent_type + "");
			params.add("sale", release_home_ed_rent_price.getText().toString());
			params.add("longitude",longitude == 0? dbHelper.getlongitude():longitude+"");
			params.add("latitude", latitude == 0?dbHelper.getlatitude():latitude+"");
			params.add("img", getRealUrlImageListParam(picURL_main_pic, picURLs));
			
			
			homeInfo.setId(homeInfo.getId());
			homeInfo.setUserId(dbHelper.getUID());
			homeInfo.setTitle(release_home_ed_place_name.getText().toString());
			homeInfo.setDescription(release_home_ed_home_msg.getText().toString());
			homeInfo.setContent(release_home_ed_detial.getText().toString());
			homeInfo.setType(rent_type + "");
			homeInfo.setSale(release_home_ed_rent_price.getText().toString());
			
			homeInfo.setLongitude(longitude == 0? dbHelper.getlongitude():longitude+"");
			homeInfo.setLatitude(latitude == 0?dbHelper.getlatitude():latitude+"");
			homeInfo.setImg(getUrlImagListParam(picURL_main_pic, picURLs));
			homeInfo.setReal_img(getRealUrlImageListParam(picURL_main_pic, picURLs));
			homeInfo.setState("1");
			
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.post(ReleaseHomeActivity.this, "https://api.rental.example/fang.php", params, new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					
					String context = new String(responseBody);
					System.out.println(context);
					hideProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(context);
						if(jsonObject.optInt("code")==1){
							String homeid = jsonObject.optJSONObject("data").optString("fang_id");
							homeInfo.setHomeId(homeid);
							save2DB(homeInfo);
							EventBus.getDefault().post(new EventBusNotice("releaseHomeInfo_change"));
							ReleaseHomeActivity.this.finish();
						}else{
							String msg = jsonObject.optString("msg");
							ToastUtils.showMsg(ReleaseHomeActivity.this, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				@Override
				public void onStart() {
					super.onStart();
					showProgressDialog("发布中...");
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					hideProgressDialog();
					ToastUtils.showMsg(ReleaseHomeActivity.this, R.string.netWorkError);
				}
			});
		}
	}
	
	
	/**
	 * The entry is reserved before the request, so the order of entries follows the order of calls
	 * even when responses arrive out of order. The request posts op "pub_img" with the bitmap as a
	 * file. iv_del and progressBar may be null, as they are for the main picture.
	 */
	public void uploadHomePic(final ImageView iv_del,final ProgressBar progressBar, Bitmap bitmap, final int type) {
		// The picture's place among the URLs is taken now, in the order of the tiles; its upload
		// fills it in. Until then (or without a picture) its real_img stays null.
		final PicURL picURL = new PicURL();
		if(type == PIC_TYPE_HEAD){
			picURL_main_pic = picURL;
		}else if(type == PIC_TYPE_CONTENT){
			picURLs.add(picURL);
		}
		if(bitmap == null){
			return;
		}
		RequestParams params = new RequestParams();
		params.add("op", "pub_img");
		params.add("id", dbHelper.getUID());
		params.add("token", dbHelper.getAccessToken());
        try {
			// put throws FileNotFoundException if the file cannot be opened. The request is then
			// sent without "img".
			params.put("img", bitmap2File(bitmap));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post(getApplicationContext(),"https://api.rental.example/fang.php", params,new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				// The delete icon stays disabled until the server answers or the upload fails.
				if(iv_del!=null)
					iv_del.setEnabled(false);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String context = new String(responseBody);
				System.out.println(context);
				try {
					JSONObject jsonObject = new JSONObject(context);
					// The spinner is hidden and the delete icon re-enabled before the code is
					// checked, so a refused upload can still be deleted.
					int code = jsonObject.optInt("code");
					if(iv_del!=null)
					   iv_del.setEnabled(true);
					if(progressBar!=null)
					   progressBar.setVisibility(View.INVISIBLE);
					if(code == 1){
						// Fills in the URLs of this picture's entry, wherever its tile now is.
						PicURL uploaded = new Gson().fromJson(jsonObject.optString("data"), PicURL.class);
						picURL.img = uploaded.img;
						picURL.real_img = uploaded.real_img;
						showPicURL();
					}else{
						ToastUtils.showMsg(ReleaseHomeActivity.this, jsonObject.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(iv_del!=null)
				   iv_del.setEnabled(true);
				if(progressBar!=null)
				   progressBar.setVisibility(View.INVISIBLE);
				ToastUtils.showMsg(ReleaseHomeActivity.this, R.string.netWorkError);
			}
		});
	}
		
	/**
	 * Checks the fields in form order and stops at the first failure, shows its message and
	 * returns false. The picture check comes last.
	 */
	public boolean checkReleaseHomeInfoComplete(){
		boolean isSucc = false;
		if (StringUtil.isBlank(release_home_ed_place_name.getText().toString())){
			ToastUtils.showMsg(this, "请输入小区名字");
		}else if (StringUtil.isBlank(release_home_ed_home_msg.getText().toString())) {
			ToastUtils.showMsg(this, "请输入详细信息");
		} else if ( rent_type == RENT_NOT_SELECT) {
			ToastUtils.showMsg(this, "请输入租房类型");
		} else if (StringUtil.isBlank(release_home_ed_rent_price.getText().toString())) {
			ToastUtils.showMsg(this, "请输入租金");
		} else if (StringUtil.isBlank(release_home_ed_detial.getText().toString())) {
			ToastUtils.showMsg(this, "请输入详细介绍");
		} else if (!isPicUploaded()) {
			ToastUtils.showMsg(this, "还有图片没有上传完");
		} else {
			isSucc = true;
		} 
		return isSucc;
	}
	
	/**
	 * A null real_img means the upload is still pending or did not succeed. No content pictures is
	 * allowed, but a main picture is required.
	 */
	public boolean isPicUploaded(){
		if(picURL_main_pic.real_img == null){
			return false;
		}
		for (PicURL picURL : picURLs) {
			if(picURL.real_img == null){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Joins the main entry and then each content entry with "|", and substring drops the trailing
	 * bar. For main m and list [a, b] the result is "m|a|b".
	 */
	public String getRealUrlImageListParam(PicURL picURL_main_pic,List<PicURL> picURLs){
		String param = "";
		param +=(picURL_main_pic.real_img + "|");
		for (PicURL picURL : picURLs) {
			param +=(picURL.real_img + "|");
		}
		return param.substring(0, param.length()-1);
	}
	
	/**
	 * Same joining as getRealUrlImageListParam, applied to the display URLs.
	 */
	public String getUrlImagListParam(PicURL picURL_main_pic,List<PicURL> picURLs){
		String param = "";
		param +=(picURL_main_pic.img + "|");
		
		for (PicURL picURL : picURLs) {
			param +=(picURL.img + "|");
		}
		return param.substring(0, param.length()-1);
	}
	
	/**
	 * Reverses the joining. The bar is escaped because split takes a regex. A null real list
	 * copies each img. A shorter one leaves later real_img null: "a|b" with "ra" gives a/ra and
	 * b/null.
	 */
	public List<PicURL> getPicUrlList(String str_urls, String str_realurls){
		List<PicURL> picURLs = new LinkedList<ReleaseHomeActivity.PicURL>();
		String[] urls = str_urls.split("\\|");
		for (int i = 0; i < urls.length; i++) {
			PicURL picURL = new PicURL();
			picURL.img=urls[i];
			picURLs.add(picURL);
		}
		
		if(str_realurls == null){
			for (int i = 0; i < picURLs.size(); i++) {
				picURLs.get(i).real_img= picURLs.get(i).img;
			}
		}else{
			String[] realurls = str_realurls.split("\\|");
			for (int i = 0; i < realurls.length && i < picURLs.size(); i++) {
				picURLs.get(i).real_img=realurls[i];
			}
		}
		return picURLs;
	}
	/**
	 * Prints the number of content entries after each successful upload.
	 */
	public void showPicURL(){
		System.out.println(picURLs.size());
	}
	
	/**
	 * Called only after the server confirms the publish or edit.
	 */
	public void save2DB(MyReleaseHomeInfo homeInfo){
		dbHelper.addto_myReleaseHomeInfo(homeInfo);
	}
	
	/**
	 * EventBus calls this on the main thread for each EventBusNotice posted. "logout" closes this
	 * screen, and "confict" opens MainActivity.
	 */
	public void onEventMainThread(EventBusNotice eventBusNotice){
		if(eventBusNotice.getNoticeType().equals("logout")){
			finish();
		}else if(eventBusNotice.getNoticeType().equals("confict")){
			Intent intent = new Intent(ReleaseHomeActivity.this, MainActivity_.class);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Holds two URLs for one picture: img is shown in views and real_img is sent to the server.
	 * Gson fills both from the upload response's "data" by these field names.
	 */
	class PicURL {
		String img;
		String real_img;
	}
}
