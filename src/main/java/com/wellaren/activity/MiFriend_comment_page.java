/*
 * Shows one post, picked by the intent's "message_id" extra, as a list header, with its comments
 * listed below it, and handles liking, commenting, sharing to WeChat Moments and a popup menu of
 * post commands. initView binds the views and builds the header from the locally cached row; if no
 * row exists, the header is built later from an op=detail response, and the adapter is only
 * attached once a header exists. Comments are fetched with op=comment into commentBeans, which the
 * inner adapter reads on every call, so replacing that list and calling notifyDataSetChanged is
 * enough to redraw. Header construction fills info, miFriendId, userId and isANONYMOUS, and the
 * click handlers read them later. Every request posts the uid and token from dbHelper to
 * Constants.SERVER + "/message.php" and treats a JSON "code" of 1 as success.
 */
package com.wellaren.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellaren.bean.CommentBean;
import com.wellaren.bean.MiFriendListInfo;
import com.wellaren.database.MiFriendListInfoDB;
import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.utils.Constants;
import com.wellaren.utils.DisplayUtils;
import com.wellaren.widget.CircleImageView;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class supplies dbHelper, imageLoader, mActionbar, closeKeyBoard and the initView,
 * getLayoutId and hasEventBus hooks; this activity is also the click listener for the send button,
 * the share row and the popup menu items.
 */
public class MiFriend_comment_page extends BaseActionBarActivity implements View.OnClickListener {
    private ListView mifriend_comment_listview;
    /**
     * Like count parsed from the post when the header is built; it is 0 if the text is not a
     * number, and the like request adds one to it.
     */
    int like_total;
    private ImageView item_iv_background;

    private EditText mifriend_comment_ed_comment;
    private Button mifriend_comment_btn_comment;
    private View header_authorInfo;
    private ListViewBaseAdpater baseAdpater;
    private LinearLayout mItem_ll_report, mItem_ll_shield, mItem_ll_delete, mItem_ll_non_anonymous;
    /**
     * Sent as the "info" request parameter: the first load asks with TYPE_ALL, and every later
     * reload of comments asks with TYPE_COMMENT.
     */
    private final int
            TYPE_ALL = 1,
            TYPE_COMMENT = 0;
    /**
     * Sent as the "order" request parameter; the sort icon in the header switches between the two.
     */
    private final int
            ORDER_TIME = 1,
            ORDER_MATCH = 2;
    /**
     * Sent as "type" with op=deal; only DELETE and NON_ANONYMOUS get any handling when the
     * response arrives.
     */
    private final int
            REPORT = 1,
            SHIELD = 2,
            DELETE = 3,
            NON_ANONYMOUS = 4;
    /**
     * Compared with the post's state: any value other than STATUS_NORMAL makes isANONYMOUS true.
     */
    private final String
            STATUS_NORMAL = "1",
            STATUS_ANONYMOUS = "2";
    PopupWindow popupWindow;
    /**
     * Decides whether the owner's popup offers the non-anonymous item, and whether a later
     * op=detail response goes through openMode.
     */
    private boolean isANONYMOUS = false;
    /**
     * The post behind the header, taken from the local cache or built from an op=detail response;
     * it stays null until a header has been built.
     */
    MiFriendListInfoDB info = null;
    /**
     * Sent as message_id by the detail, comment, like and deal requests; initView does nothing
     * further when the extra is missing.
     */
    private String message_id = null;

    private Uri bitmap_url;
    private CircleImageView mItem_userheadpic;

    private TextView mItem_friend_tv_name;

    private TextView mItem_friend_tv_date;

    private TextView mItem_friend_tv_context;

    private ImageView mItem_iv_content;
    private LinearLayout mItem_friend_rl_context;

    private ImageView mItem_iv_like;

    private TextView mItem_tv_like_num;

    private ImageView mItem_pic;

    private TextView mItem_tv_city;

    private TextView mItem_tv_comment_num;
    private LinearLayout mMifriend_ll_share2moment;
    /**
     * Replaced as a whole by each comment response; it starts as an empty list so the adapter can
     * count it before any data arrives.
     */
    private List<CommentBean> commentBeans = new LinkedList<>();
    /**
     * Current sort order; addComment reuses it so that the reload after posting keeps the order
     * the user picked.
     */
    private int order = ORDER_TIME;


    private int pic_width;
    LinearLayout.LayoutParams iv_content_pic;
    /**
     * The post's own id field, used by add_comment and by the share link, whereas the other
     * requests send message_id.
     */
    private String miFriendId;
    /**
     * Author's user id; compared with the logged-in uid to choose which popup menu to show.
     */
    private String userId;
    /**
     * Set once a header has been added; this lets loadData4AuthorInfo tell a first build apart
     * from a refresh after the post becomes non-anonymous.
     */
    private boolean isAddHeader = false;

    @Override
    void initView() {
        // The base setup runs first, so the content view from getLayoutId exists before any
        // findViewById call below.
        super.initView();
        if (getIntent() != null) {
            // The extra is assigned and tested in one step; without it no view is bound and no
            // request is made.
            if ((message_id = getIntent().getStringExtra("message_id")) != null) {

                bindViews();
                initView2();
                // First load of the comments, by time order, without scrolling.
                loadData4Comment(TYPE_ALL, order, false);
            }
        }
    }

    private void bindViews() {

        mifriend_comment_listview = (ListView) findViewById(R.id.mifriend_comment_listview);
        mifriend_comment_ed_comment = (EditText) findViewById(R.id.mifriend_comment_ed_comment);
        mMifriend_ll_share2moment = (LinearLayout) findViewById(R.id.mifriend_ll_share2moment);
        mifriend_comment_btn_comment = (Button) findViewById(R.id.mifriend_comment_btn_comment);
        mMifriend_ll_share2moment.setOnClickListener(this);
    }

    @Override
    protected void onActionbar_RightBtn_Click(View v) {
        super.onActionbar_RightBtn_Click(v);
        generatePopUpWindow();
    }

    private void initView2() {
        setActionBar_Title(R.string.string_mifriendcontext_actionbarTitle);
        setActionBar_RightDrawable(R.drawable.ic_action_more);
        // The share row and the send button share one place: the text watcher below keeps exactly
        // one of them visible.
        mifriend_comment_btn_comment.setOnClickListener(this);
        mMifriend_ll_share2moment.setOnClickListener(this);
        // The adapter is created before the header so that either path, the cached one or the
        // network one, can attach it right after adding the header.
        baseAdpater = new ListViewBaseAdpater(this);
        // Passing null makes the header read the cached row for message_id; a null result means
        // nothing is cached.
        header_authorInfo = getListViewHeader(null);
        if (header_authorInfo != null) {
            // The header is added before setAdapter because older ListView versions reject
            // addHeaderView once an adapter is set.
            mifriend_comment_listview.addHeaderView(header_authorInfo);
            isAddHeader = true;
            mifriend_comment_listview.setAdapter(baseAdpater);
        } else {
            // With no cached row, the list keeps no adapter until the op=detail response builds
            // the header.
            loadData4AuthorInfo();
        }
        mifriend_comment_ed_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field shows the share row; any text shows the send button instead.
                if (s.length() == 0) {
                    mMifriend_ll_share2moment.setVisibility(View.VISIBLE);
                    mifriend_comment_btn_comment.setVisibility(View.GONE);
                } else {
                    mMifriend_ll_share2moment.setVisibility(View.GONE);
                    mifriend_comment_btn_comment.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Applies the name and avatar from an op=detail response after the post has turned
     * non-anonymous, and marks the in-memory post as normal.
     */
    private void openMode(MiFriendListInfoDB data) {
        String name = data.getUser_name();
        String user_img = data.getUser_img();
        mItem_friend_tv_name.setText(name);
        imageLoader.displayImage(user_img, mItem_userheadpic);
        // info is updated as well as the views, so later actions such as sharing see the new
        // author data.
        info.setUser_img(user_img);
        info.setUser_name(name);
        info.setState(STATUS_NORMAL);
        // Only a row of the feed's cache is updated; a post read by op=detail is not in it.
        if (info.getId() != null)
            dbHelper.updateMiFriendInfoDB(info);
    }

    /**
     * Inflates and fills the post header, and as a side effect sets info, miFriendId, userId and
     * isANONYMOUS. It returns null when message_id is missing or when no argument was given and
     * the cache has no row, so callers must check the result.
     */
    private View getListViewHeader(MiFriendListInfoDB data_from_intent) {
        RelativeLayout headerView = null;
        if (message_id == null) {
            return null;
        } else {
            // A post from the network is used as is; otherwise the local cache is read by
            // message_id.
            if (data_from_intent != null) {
                info = data_from_intent;
            } else {
                info = dbHelper.getMiFriendInfoDB(message_id);
            }
            if (info == null)
                return null;

            miFriendId = info.getMifriend_id();
            userId = info.getUser_id();
            headerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_friend_info, null);
            headerView.setBackgroundColor(getResources().getColor(R.color.white));
            item_iv_background = (ImageView) headerView.findViewById(R.id.item_iv_background);
            // Multiplying by grey darkens whatever background image is loaded, so that white text
            // stays readable on top of it.
            item_iv_background.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            mItem_friend_rl_context = (LinearLayout) headerView.findViewById(R.id.item_friend_rl_context);
            mItem_userheadpic = (CircleImageView) headerView.findViewById(R.id.item_userheadpic);
            mItem_friend_tv_date = (TextView) headerView.findViewById(R.id.item_friend_tv_date);
            mItem_friend_tv_name = (TextView) headerView.findViewById(R.id.item_friend_tv_name);
            mItem_friend_tv_context = (TextView) headerView.findViewById(R.id.item_friend_tv_context);
            mItem_iv_content = (ImageView) headerView.findViewById(R.id.item_iv_content);
            mItem_pic = (ImageView) headerView.findViewById(R.id.item_pic);
            mItem_tv_city = (TextView) headerView.findViewById(R.id.item_tv_city);
            mItem_iv_like = (ImageView) headerView.findViewById(R.id.item_iv_like);
            mItem_tv_like_num = (TextView) headerView.findViewById(R.id.item_tv_like_num);
            mItem_tv_comment_num = (TextView) headerView.findViewById(R.id.item_tv_comment_num);
            mItem_iv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MiFriend_comment_page.this, ShowBigImage.class);
                    intent.putExtra("remotepath", info.getImg());
                    startActivity(intent);
                }
            });

            // Background is either an image URL or an "r,g,b" colour string
            String color_str = info.getBg_color();
            if (!TextUtils.isEmpty(color_str)) {
                // The prefix check is case-sensitive and accepts only these two spellings;
                // anything else is read as a colour.
                if (!(color_str.startsWith("http://") || color_str.startsWith("HTTP://"))) {
                    item_iv_background.setImageBitmap(null);
                    // Only exactly three comma-separated parts are read as a colour; any other
                    // count falls back to a white background.
                    String[] bg_color = info.getBg_color().split(",");
                    if (bg_color.length == 3) {
                        int red = Integer.parseInt(bg_color[0]);
                        int green = Integer.parseInt(bg_color[1]);
                        int blue = Integer.parseInt(bg_color[2]);
                        mItem_friend_rl_context.setBackgroundColor(Color.rgb(red, green, blue));
                        // The non-short-circuit & still gives the logical AND, so text turns white
                        // only when no channel equals 255. For example, "30,60,90" gives white
                        // text, while "255,128,0" keeps the default text colour.
                        boolean isWriteTextColor = red != 255 & green != 255 & blue != 255;
                        if (isWriteTextColor) {
                            setContentTextColor2White();
                        }
                    } else {
                        mItem_friend_rl_context.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                } else {
                    // An image background is always paired with white text.
                    imageLoader.displayImage(color_str, item_iv_background);
                    setContentTextColor2White();
                }
            } else
                mItem_friend_rl_context.setBackgroundColor(getResources().getColor(R.color.white));
            imageLoader.displayImage(info.getUser_img(), mItem_userheadpic);

            if (!TextUtils.isEmpty(info.getImg())) {
                // The picture is a square as wide as the screen less 20dp on each side; on a
                // 1080px-wide screen at density 3 that is 1080 - 60 * 2 = 960px.
                pic_width = get_bitmap_new_width();
                iv_content_pic = new LinearLayout.LayoutParams(pic_width, pic_width);
                iv_content_pic.setMargins(0, 0, 0, DisplayUtils.dip2px(this, 10));
                mItem_iv_content.setLayoutParams(iv_content_pic);
                mItem_iv_content.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageLoader.displayImage(info.getImg(), mItem_iv_content);
            }
            mItem_friend_tv_date.setText(info.getAdd_time());
            mItem_friend_tv_name.setText(info.getUser_name());
            // Empty post text hides its view rather than leaving a blank line.
            if (TextUtils.isEmpty(info.getContent())) {
                mItem_friend_tv_context.setVisibility(View.GONE);
            } else {
                mItem_friend_tv_context.setText(info.getContent());
            }
            mItem_tv_city.setText(info.getCity());
            mItem_tv_like_num.setText(info.getLike_total());
            mItem_tv_comment_num.setText(info.getComment_count());

            View item_comment_sort = headerView.findViewById(R.id.item_comment_sort);
            item_comment_sort.setVisibility(View.VISIBLE);
            ImageView iv_sort = (ImageView) item_comment_sort.findViewById(R.id.iv_comment_sort);

            // Read before the menu can be opened, because generatePopUpWindow returns early until
            // userId, set above, is known.
            isANONYMOUS = !info.getState().equals(STATUS_NORMAL);
            iv_sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap reloads the comments in the other order; the new order is stored
                    // first so that a later comment post reloads in the same order.
                    if (commentBeans == null)
                        return;

                    if (order == ORDER_MATCH) {
                        order = ORDER_TIME;
                        loadData4Comment(TYPE_COMMENT, order, false);
                    } else if (order == ORDER_TIME) {
                        order = ORDER_MATCH;
                        loadData4Comment(TYPE_COMMENT, order, false);
                    }
                }
            });

            try {
                // A missing or non-numeric like count is treated as 0.
                like_total = Integer.parseInt(info.getLike_total());
            } catch (NumberFormatException e) {
                like_total = 0;
            }


            if (like_total != 0) {
                //有人赞过(不一定是自己)
                mItem_iv_like.setImageDrawable(getResources().getDrawable(R.drawable.icon_like));
            }

            // like_total is read when the icon is tapped, not when the listener is created.
            mItem_iv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    like(message_id, mItem_iv_like, like_total, mItem_tv_like_num);
                }
            });

            // A 10dp margin on every side of the post's content block.
            int gap = DisplayUtils.dip2px(getApplicationContext(), 10);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mItem_friend_rl_context.getLayoutParams();
            lp.setMargins(gap, gap, gap, gap);
            mItem_friend_rl_context.setLayoutParams(lp);

        }
        return headerView;
    }

    /**
     * Screen width in pixels less two 20dp margins; used for both sides of the square post
     * picture.
     */
    public int get_bitmap_new_width() {
        return getPhonewidth() - DisplayUtils.dip2px(this, 20) * 2;
    }

    /**
     * Reads the current width of the default display in pixels.
     */
    public int getPhonewidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Gson needs a TypeToken to keep the generic element type; the result is a LinkedList, the
     * same type as the list it replaces.
     */
    private List<CommentBean> json2Bean(JSONArray jsonArray) {
        Type listType = new TypeToken<LinkedList<CommentBean>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(jsonArray.toString(), listType);
    }

    private void refreshListView() {
        if (baseAdpater != null)
            baseAdpater.notifyDataSetChanged();
    }

    /**
     * Used after posting a comment so that the list jumps toward its end; ListView positions count
     * the header as position 0.
     */
    private void refreshListView2LastOne() {
        refreshListView();
        mifriend_comment_listview.setSelection(130);
    }

    /**
     * Parameters for op=detail, which returns the post itself rather than its comments.
     */
    private RequestParams getAuthorRequestParams() {
        RequestParams requestParams = new RequestParams();
        requestParams.add("op", "detail");
        requestParams.add("id", dbHelper.getUID());
        requestParams.add("token", dbHelper.getAccessToken());
        requestParams.add("message_id", message_id);
        return requestParams;
    }

    /**
     * Has two callers: initView2 when nothing is cached, where the response builds and attaches
     * the header, and sendCommand after NON_ANONYMOUS succeeds, where it refreshes the author. A
     * failed request is ignored.
     */
    private void loadData4AuthorInfo() {
        RequestParams requestParams = getAuthorRequestParams();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post(Constants.SERVER + "/message.php", requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform's default charset.
                String content = new String(responseBody);
                Log.e("loadData4AuthorInfo", content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        Gson gson = new Gson();
                        MiFriendListInfo friendListInfo = gson.fromJson(jsonObject.optJSONObject("data").toString(), MiFriendListInfo.class);
                        MiFriendListInfoDB miFriendListInfoDB = internetData2DBData(friendListInfo);
                        // First build: add the header, then attach the adapter, in the same order
                        // as in initView2.
                        if (!isAddHeader) {
                            header_authorInfo = getListViewHeader(miFriendListInfoDB);
                            mifriend_comment_listview.addHeaderView(header_authorInfo);
                            isAddHeader = true;
                            mifriend_comment_listview.setAdapter(baseAdpater);
                        } else {
                            // A later response is applied only while the post is still marked
                            // anonymous; the local-refresh event is posted so that other screens
                            // reload from the cache.
                            if (isANONYMOUS) {
                                openMode(miFriendListInfoDB);
                                isANONYMOUS = false;
                                EventBus.getDefault().post(new EventBusNotice(EventBusNotice.REFRESH_MIFRIENDLIST_LOCAL));
                                Toast.makeText(MiFriend_comment_page.this, R.string.string_mifriendcontext_open_success, Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }

    /**
     * Copies the server bean into the cache type, field by field. The arguments are positional, so
     * their order must match the constructor's parameters. The leading null leaves the local id
     * empty, which makes openMode skip its database write for posts built here.
     */
    private MiFriendListInfoDB internetData2DBData(MiFriendListInfo friendInfoBean) {
        return new MiFriendListInfoDB(
                null,
                friendInfoBean.getId(),
                friendInfoBean.getUser_id(),
                friendInfoBean.getState(),
                friendInfoBean.getShow_type(), friendInfoBean.getContent(),
                friendInfoBean.getLongitude(),
                friendInfoBean.getLatitude(),
                friendInfoBean.getAdd_time(),
                friendInfoBean.getCity(),
                friendInfoBean.getLike_total(),
                friendInfoBean.getImg(),
                friendInfoBean.getSex(),
                friendInfoBean.getUser_name(),
                friendInfoBean.getUser_img(),
                friendInfoBean.getUser_sign(),
                friendInfoBean.getComment_count(),
                friendInfoBean.getBg_color());
    }

    /**
     * For example, type TYPE_COMMENT with order ORDER_MATCH sends info=0 and order=2.
     */
    private RequestParams getRequestParams(int type, int order) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("op", "comment");
        requestParams.add("id", dbHelper.getUID());
        requestParams.add("token", dbHelper.getAccessToken());
        requestParams.add("message_id", message_id);
        requestParams.add("order", order + "");
        requestParams.add("info", type + "");
        return requestParams;
    }

    /**
     * Fetches comments and replaces commentBeans; isRefresh2Bottom picks between a plain redraw
     * and a redraw that also moves the selection.
     */
    private void loadData4Comment(int type, int order, final boolean isRefresh2Bottom) {
        if (message_id == null)
            return;

        RequestParams requestParams = getRequestParams(type, order);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post(Constants.SERVER + "/message.php", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String context = new String(responseBody);
                Log.e("MiFriend_comment_page", context);
                try {
                    JSONObject jsonObject = new JSONObject(context);
                    int code = jsonObject.optInt("code");
                    // Any other code, or a body that is not JSON, leaves the current list as it
                    // was.
                    if (code == 1) {

                        commentBeans = json2Bean(jsonObject.optJSONArray("data"));

                        if (isRefresh2Bottom) {
                            refreshListView2LastOne();
                        } else {
                            refreshListView();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * Switches every text view of the header to white, for backgrounds that are dark or
     * image-based.
     */
    private void setContentTextColor2White() {
        mItem_friend_tv_date.setTextColor(getResources().getColor(R.color.white));
        mItem_friend_tv_name.setTextColor(getResources().getColor(R.color.white));
        mItem_friend_tv_context.setTextColor(getResources().getColor(R.color.white));
        mItem_tv_city.setTextColor(getResources().getColor(R.color.white));
        mItem_tv_like_num.setTextColor(getResources().getColor(R.color.white));
        mItem_tv_comment_num.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Sends op=like for the post. On code 1 it fills the icon, disables it so the like cannot be
     * sent twice from this screen, and shows initLike + 1, so a count of 4 becomes 5. Code 0 and a
     * transport failure show the failure toast; any other code changes nothing.
     */
    private void like(String message_id, final ImageView imageView, final int initLike, final TextView like_total) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("op", "like");
        requestParams.add("id", dbHelper.getUID());
        requestParams.add("token", dbHelper.getAccessToken());
        requestParams.add("message_id", message_id);

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post(Constants.SERVER + "/message.php", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response.optInt("code") == 1) {
                    Toast.makeText(MiFriend_comment_page.this, R.string.string_mifriendcontext_zan_success, Toast.LENGTH_SHORT).show();
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_like));
                    imageView.setEnabled(false);
                    mItem_tv_like_num.setText((initLike + 1) + "");
                } else if (response.optInt("code") == 0) {
                    Toast.makeText(MiFriend_comment_page.this, R.string.string_mifriendcontext_zan_failure, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(MiFriend_comment_page.this, R.string.string_mifriendcontext_zan_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the text in the input as a new comment; empty text sends nothing.
     */
    private void addComment(final int order, final TextView tv_comment_num) {
        String comment = mifriend_comment_ed_comment.getText().toString();
        if (TextUtils.isEmpty(comment)) {
            return;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.add("op", "add_comment");
        requestParams.add("id", dbHelper.getUID());
        requestParams.add("token", dbHelper.getAccessToken());
        // The post's own id, not the message_id extra, is sent as message_id for this operation.
        requestParams.add("message_id", miFriendId);
        requestParams.add("content", comment);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post(Constants.SERVER + "/message.php", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = new String(responseBody);
                Log.e("MiFriend_comment_page", "content_comment:" + content);

                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        Toast.makeText(MiFriend_comment_page.this, R.string.item_friend_comment_comment_success, Toast.LENGTH_SHORT).show();
                        // The count is derived from the text shown in the view: "7" becomes "8".
                        int initcomment_num = Integer.parseInt(tv_comment_num.getText().toString());
                        tv_comment_num.setText((initcomment_num + 1) + "");
                        // Clearing the text makes the watcher show the share row again in place of
                        // the send button.
                        mifriend_comment_ed_comment.setText("");
                        closeKeyBoard(mifriend_comment_ed_comment);
                        // The comments are reloaded in the current order and the list is scrolled,
                        // so that the new comment comes into view.
                        loadData4Comment(TYPE_COMMENT, order, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * Holds one comment row's views; it is stored as the row's tag so that recycled rows skip the
     * findViewById calls.
     */
    static class ViewHolder {
        CircleImageView mItem_comment_iv_userHeadpic;
        TextView mItem_comment_tv_userName;
        TextView mItem_comment_tv_userComment;
        TextView mItem_tv_no_and_time;
        TextView mItem_tv_match;
    }

    /**
     * Reads the outer commentBeans field on every call instead of keeping its own copy, which is
     * why reassigning that field and notifying is enough.
     */
    class ListViewBaseAdpater extends BaseAdapter {
        Context context;
        CommentBean commentBean;
        LayoutInflater inflater;

        public ListViewBaseAdpater(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return commentBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return commentBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Overwritten on every call; it only holds the row currently being bound.
            commentBean = (CommentBean) getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_listview_mifriend_comment, null);
                viewHolder = new ViewHolder();
                viewHolder.mItem_comment_iv_userHeadpic = (CircleImageView) convertView.findViewById(R.id.item_comment_iv_userHeadpic);
                viewHolder.mItem_comment_tv_userName = (TextView) convertView.findViewById(R.id.item_comment_tv_userName);
                viewHolder.mItem_comment_tv_userComment = (TextView) convertView.findViewById(R.id.item_comment_tv_userComment);
                viewHolder.mItem_tv_no_and_time = (TextView) convertView.findViewById(R.id.item_tv_no_and_time);
                viewHolder.mItem_tv_match = (TextView) convertView.findViewById(R.id.item_tv_match);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            imageLoader.displayImage(commentBean.getUser_img(), viewHolder.mItem_comment_iv_userHeadpic);
            viewHolder.mItem_comment_tv_userName.setText(commentBean.getUser_name());
            viewHolder.mItem_comment_tv_userComment.setText(commentBean.getContent());

            // The adapter's positions do not count the header, so position 0 is shown as comment
            // number 1.
            String no_and_time = String.format(getResources().getString(R.string.item_friend_comment_str_no_time), (position + 1) + "", commentBean.getAdd_time());
            viewHolder.mItem_tv_no_and_time.setText(no_and_time);

            // INVISIBLE rather than GONE keeps the row layout the same whether or not a match
            // value exists.
            if (TextUtils.isEmpty(commentBean.getMatch())) {
                viewHolder.mItem_tv_match.setVisibility(View.INVISIBLE);
            } else {
                String match = String.format(getResources().getString(R.string.item_friend_comment_str_match), commentBean.getMatch());
                viewHolder.mItem_tv_match.setText(match);
                viewHolder.mItem_tv_match.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }


    /**
     * Shares the post to WeChat Moments as a webpage link built from the post's id, titled with
     * its text. It uses the post's image URL if there is one, else the launcher icon as bitmap
     * data, and the platform's callbacks only show toasts.
     */
    private void share2Moment(String content, String mifriend_id, String img_url) {
        if (content == null || mifriend_id == null) {
            Toast.makeText(this, R.string.string_sharing, Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(this, R.string.string_sharing, Toast.LENGTH_SHORT).show();
        String url = Constants.SERVER + "/share.php?op=message&id=" + mifriend_id;
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.setText(getString(R.string.string_mifriendcontext_share));
        sp.setTitle(content);
        if (!TextUtils.isEmpty(img_url)) {
            sp.setImageUrl(img_url);
        } else {
            Bitmap imageData = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_launcher);
            sp.setImageData(imageData);
        }
        sp.setUrl(url);
        sp.setShareType(Platform.SHARE_WEBPAGE);

        Platform moment = ShareSDK.getPlatform(WechatMoments.NAME);
        moment.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(MiFriend_comment_page.this, R.string.string_share_failure, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                Toast.makeText(MiFriend_comment_page.this, R.string.string_share_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(MiFriend_comment_page.this, R.string.string_share_cancel, Toast.LENGTH_SHORT).show();
            }
        });
        moment.share(sp);
    }

    /**
     * Builds a new popup on every call: for someone else's post it offers report and shield; for
     * the user's own post it offers delete, plus non-anonymous only while isANONYMOUS holds. The
     * item listeners point to this activity's onClick.
     */
    private void generatePopUpWindow() {
        View popupWindowView = null;
        // No menu until the author is known (loaded from the cache or by op=detail)
        if (userId == null)
            return;
        if (!userId.equals(dbHelper.getUID())) {
            popupWindowView = LayoutInflater.from(this).inflate(R.layout.popupwindow_mifriend_comment_other, null);
            mItem_ll_report = (LinearLayout) popupWindowView.findViewById(R.id.item_ll_report);
            mItem_ll_shield = (LinearLayout) popupWindowView.findViewById(R.id.item_ll_shield);
            mItem_ll_report.setOnClickListener(this);
            mItem_ll_shield.setOnClickListener(this);
        } else {
            popupWindowView = LayoutInflater.from(this).inflate(R.layout.popupwindow_mifriend_comment_myself_anonymous, null);
            mItem_ll_delete = (LinearLayout) popupWindowView.findViewById(R.id.item_ll_delete);
            mItem_ll_non_anonymous = (LinearLayout) popupWindowView.findViewById(R.id.item_ll_non_anonymous);
            mItem_ll_delete.setOnClickListener(this);
            if (isANONYMOUS) {
                mItem_ll_non_anonymous.setVisibility(View.VISIBLE);
                mItem_ll_non_anonymous.setOnClickListener(this);
            } else {
                mItem_ll_non_anonymous.setVisibility(View.GONE);
            }
        }

        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set because older PopupWindow versions only close on an outside
        // touch or on back when one is present.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(mActionbar, Constants.screenWidth - popupWindow.getWidth(), 0);
    }

    /**
     * Sends an op=deal command for the post. A success is acted on only for NON_ANONYMOUS and
     * DELETE, and no failure handler is given, so errors pass silently.
     */
    private void sendCommand(final int popWindow_command) {

        RequestParams requestParams = new RequestParams();
        requestParams.add("op", "deal");
        requestParams.add("type", popWindow_command + "");
        requestParams.add("id", dbHelper.getUID());
        requestParams.add("token", dbHelper.getAccessToken());
        requestParams.add("message_id", message_id);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post(Constants.SERVER + "/message.php", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                if (response.optInt("code") == 1) {
                    if (popWindow_command == NON_ANONYMOUS) {
                        // The header already exists at this point, so the detail response takes
                        // the openMode path and updates the author in place.
                        loadData4AuthorInfo();
                    } else if (popWindow_command == DELETE) {
                        Toast.makeText(MiFriend_comment_page.this, R.string.string_mifriendcontext_del_success, Toast.LENGTH_SHORT).show();
                        // Two events are posted so that listening screens can reload, and then
                        // this screen closes because its post no longer exists.
                        EventBus.getDefault().post(new EventBusNotice(EventBusNotice.REFRESH_MIFRIENDLIST));
                        EventBus.getDefault().post(new EventBusNotice(EventBusNotice.MIFRIENDINFOCHANGE));
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Popup items send their command and dismiss the popup right away, without waiting for the
        // server's answer.
        switch (v.getId()) {
            case R.id.mifriend_ll_share2moment:
                // Uses info and miFriendId, which are only filled in once a header has been built.
                share2Moment(info.getContent(), miFriendId, info.getImg());
                break;
            case R.id.mifriend_comment_btn_comment:
                addComment(order, mItem_tv_comment_num);
                break;
            case R.id.actionbar_ll_leftBtn:
                finish();
                break;
            case R.id.item_ll_delete:
                sendCommand(DELETE);
                dismissPopupWindow();
                break;
            case R.id.item_ll_non_anonymous:
                sendCommand(NON_ANONYMOUS);
                dismissPopupWindow();
                break;
            case R.id.item_ll_report:
                sendCommand(REPORT);
                dismissPopupWindow();
                break;
            case R.id.item_ll_shield:
                sendCommand(SHIELD);
                dismissPopupWindow();
                break;
        }
    }

    private void dismissPopupWindow() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    /**
     * Returning true opts this activity in to events, which greenrobot EventBus delivers to
     * onEventMainThread on the UI thread.
     */
    @Override
    boolean hasEventBus() {
        return true;
    }

    public void onEventMainThread(EventBusNotice eventBusNotice) {
        // On logout the screen closes; on CONFICT the main activity is started and this screen
        // stays in the back stack.
        if (eventBusNotice.getNoticeCode() == EventBusNotice.LOGOUT) {
            finish();
        } else if (eventBusNotice.getNoticeCode() == EventBusNotice.CONFICT) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_mifriend_detail;
    }

}
