/*
 * Opens the "home-db" SQLite database through greenDAO on the first getInstance call and serves
 * insert, read and delete helpers over eight entity tables. getInstance must run before any
 * helper, since it builds the open helper, DaoMaster and DaoSession in turn and copies each DAO
 * from the session into the singleton. Writes use insertOrReplace, and most single-row reads load
 * a list and return its last element, or null when that list is empty.
 */
package com.wellaren.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBHelper {
	/**
	 * Created by the first getInstance call and returned by every later call, whatever Context is
	 * passed then.
	 */
	private static DBHelper instance;
	private static final String DB_NAME="home-db";
	private static SQLiteDatabase db;
	private static DaoMaster daoMaster;
	private static DaoSession daoSession;
	/**
	 * Set only during the first getInstance call, and only while it is still null.
	 */
	private static Context mContext;
	
	public static DBHelper getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new DBHelper();
			if (mContext == null)
			{
				mContext = context;
			}
			
			// Order matters: the writable db must exist before DaoMaster wraps it, and the session
			// must exist before the DAOs are copied out of it.
			DaoMaster.DevOpenHelper helper=new DaoMaster.DevOpenHelper(context,DB_NAME,null);
			 db = helper.getWritableDatabase();
			 daoMaster = new DaoMaster(db);
			 daoSession = daoMaster.newSession();
			 // Each DAO is copied into an instance field so the helper methods below reach it
			 // without going through the static session.
			 instance.userInfoDao = daoSession.getUserInfoDao();
			 instance.applicationInfoDao= daoSession.getApplicationInfoDao();
			 instance.myReleaseHomeInfoDao= daoSession.getMyReleaseHomeInfoDao();
			 instance.homeInfoBeanDBDao= daoSession.getHomeInfoBeanDBDao();
			 instance.chooseInfoDBDao =daoSession.getChooseInfoDBDao();
			 instance.user_Id_Nick_HeadimgDao=daoSession.getUser_Id_Nick_HeadimgDao();
			 instance.chooseFriendInfoDBDao=daoSession.getChooseFriendInfoDBDao();
			 instance.miFriendListInfoDBDao=daoSession.getMiFriendListInfoDBDao();
		}
		
		return instance;
	}
	
	private UserInfoDao userInfoDao;
	
	private ApplicationInfoDao applicationInfoDao;
	
	private MyReleaseHomeInfoDao myReleaseHomeInfoDao;
	
	private HomeInfoBeanDBDao homeInfoBeanDBDao;
	
	private ChooseInfoDBDao chooseInfoDBDao;
	
	private User_Id_Nick_HeadimgDao user_Id_Nick_HeadimgDao;
	
	private ChooseFriendInfoDBDao chooseFriendInfoDBDao;
	
	private MiFriendListInfoDBDao miFriendListInfoDBDao;
	
	/**
	 * 往MyReleaseHome表插入新的数据
	 * @param MyReleaseHomeInfo
	 */
	public void addto_myReleaseHomeInfo(MyReleaseHomeInfo MyReleaseHomeInfo)
	{
		// insertOrReplace overwrites a row with the same primary key instead of failing on the
		// duplicate, and inserts a new row otherwise.
		myReleaseHomeInfoDao.insertOrReplace(MyReleaseHomeInfo);
	}
	
	/**
	 * 向ApplicationInfo里插入
	 * @param applicationInfo
	 */
	public void addto_ApplicationInfo_forOne(ApplicationInfo applicationInfo)
	{
		applicationInfoDao.insertOrReplace(applicationInfo);
	}


	/**
	 * 向UserInfoTable里插入
	 * @param userInfo
	 */
	public void addto_UserInfoTable_forOne(UserInfo userInfo)
	{
		userInfoDao.insertOrReplace(userInfo);
	}
	/**
	 * 向HOMEINFOLIST里插入	
	 * @param homeInfoBeanDB
	 */
	public void addto_HomeInfoList(HomeInfoBeanDB homeInfoBeanDB)
	{
		homeInfoBeanDBDao.insertOrReplace(homeInfoBeanDB);
	}
	/**
	 * 存入采集信息
	 * @param chooseInfo
	 */
	public void addto_ChooseInfoTable_forOne(ChooseInfoDB chooseInfo)
	{
		chooseInfoDBDao.insertOrReplace(chooseInfo);
	}
	
	/**
	 * 存入发现好友配置信息
	 * @param chooseFriendInfoDB
	 */
	public void addto_ChooseFriendInfoTable_forOne(ChooseFriendInfoDB chooseFriendInfoDB)
	{
		chooseFriendInfoDBDao.insertOrReplace(chooseFriendInfoDB);
	}
	
	public void addto_User_Id_Name_Headimg(User_Id_Nick_Headimg user_Id_Nick_Headimg)
	{
		user_Id_Nick_HeadimgDao.insertOrReplace(user_Id_Nick_Headimg);
	}
	
	public void addto_MiFriendInfo(MiFriendListInfoDB friendListInfo)
	{
		miFriendListInfoDBDao.insertOrReplace(friendListInfo);
	}
	
	/**
	 * 读取HOMEINFOLIST里的信息
	 */
	public List<HomeInfoBeanDB> read_homeInfoList()
	{
		return homeInfoBeanDBDao.loadAll();
	}
	
	public HomeInfoBeanDB read_homeInfo_One_by_homeId(String HomeId)
	{
		// Several rows can match one homeId; the last in query order is returned, and null when
		// none match.
		List<HomeInfoBeanDB> list =homeInfoBeanDBDao.queryBuilder().where(HomeInfoBeanDBDao.Properties.HomeId.eq(HomeId)).list();
		if(list.size()==0)return null;
		return list.get(list.size()-1);
	}
	
	/**
	 * 读取APPLICATIONinfo里的最新数据
	 */
	public ApplicationInfo read_ApplicationInfo_From_LastNote()
	{
		  // Loads the whole table just to return its last row in load order, or null on an empty
		  // table.
		  List<ApplicationInfo> applicationInfolist =applicationInfoDao.loadAll();		
		  if(applicationInfolist.size()==0)return null;
		  return applicationInfolist.get(applicationInfolist.size()-1);
	}
	
	public MyReleaseHomeInfo read_MyReleaseInfo_From_HomeId(String HomeId)
	{
		List<MyReleaseHomeInfo> list =  myReleaseHomeInfoDao
				  					   .queryBuilder()
				                       .where(MyReleaseHomeInfoDao.Properties.HomeId.eq(HomeId))
				                       .list();
		if(list.size()==0)return null;
		return list.get(list.size()-1);
	}
	
	
	public String getlongitude()
	{
		  List<ApplicationInfo> applicationInfolist =applicationInfoDao.loadAll();
		  if(applicationInfolist.size()==0)return null;
		  // String concatenation turns the boxed Double into text: 116.4 becomes "116.4", and a
		  // null longitude becomes the string "null", while an empty table gives a real null.
		  return applicationInfolist.get(applicationInfolist.size()-1).getLongitude()+"";
	}
	
	public String getlatitude()
	{
		  List<ApplicationInfo> applicationInfolist =applicationInfoDao.loadAll();	
		  if(applicationInfolist.size()==0)return null;
		  // Same conversion as getlongitude, so callers must tell an empty table (null) apart from
		  // an unset latitude ("null").
		  return applicationInfolist.get(applicationInfolist.size()-1).getLatitude()+"";
	}
	
	public String getUID()
	{
		
		List<UserInfo> list=userInfoDao.loadAll();
		// Unlike the other readers this takes the first row, not the last, and returns null for an
		// empty table.
		if(list.size()==0)return null;
		else return list.get(0).getUserId();
	}
	
	//返回用户登陆的token
	public String getAccessToken()
	{
		// Requires at least one UserInfo row: on an empty table get(0) throws
		// IndexOutOfBoundsException instead of returning null as getUID does.
		UserInfo user=userInfoDao.loadAll().get(0);
		return user.getToken();
	}
	
	/**
	 * 读取UserInfoTalbe里的最新数据
	 */
	public UserInfo read_UserInfoTalbe_From_LastNote(String userId)
	{
		List<UserInfo> userInfoList=    userInfoDao
										.queryBuilder()
										.where(UserInfoDao.Properties.UserId.eq(userId))
										.list();		
		if(userInfoList.size()==0)return null;
		return userInfoList.get(userInfoList.size()-1);
	}
	
	/**
	 * 读取chooseInfo里最新数据
	 * @return
	 */
	public ChooseInfoDB read_ChooseInfoTable_From_LastNote()
	{
		List<ChooseInfoDB> chooseInfoDB=chooseInfoDBDao.loadAll();
		if(chooseInfoDB.size()==0)return null;
		return chooseInfoDB.get(chooseInfoDB.size()-1);
	}
	
	/**
	 * 读取user_Id,userName等
	 * @param userId
	 * @return
	 */
	public User_Id_Nick_Headimg read_User_Id_Nick_Headimg(String userId)
	{
		List<User_Id_Nick_Headimg> list=user_Id_Nick_HeadimgDao
														.queryBuilder()
														.where(User_Id_Nick_HeadimgDao.Properties.UserId.eq(userId))
														.list();
		// Returns the last row stored for that user id, or null, the same rule as the other keyed
		// readers.
		return list.size()>0?list.get(list.size()-1):null;
	}
	
	public MiFriendListInfoDB getMiFriendInfoDB(String id)
	{
		List<MiFriendListInfoDB> list=miFriendListInfoDBDao.
										queryBuilder()
										.where(MiFriendListInfoDBDao.Properties.Mifriend_id.eq(id))
										.list();
		// Matches on Mifriend_id rather than the primary key, so it returns the last row with that
		// friend id, or null.
		return list.size()>0?list.get(list.size()-1):null;
	}
	
	public void updateMiFriendInfoDB(MiFriendListInfoDB miFriendListInfoDB)
	{
		// Same call as addto_MiFriendInfo: a row whose primary key matches is overwritten,
		// otherwise a new row is inserted.
		this.miFriendListInfoDBDao.insertOrReplace(miFriendListInfoDB);
	}
	
	public ChooseFriendInfoDB read_chooseFriendInfo()
	{
		List<ChooseFriendInfoDB> chooseFriendInfoDBs=chooseFriendInfoDBDao.loadAll();
		
		return chooseFriendInfoDBs.size()>0?chooseFriendInfoDBs.get(chooseFriendInfoDBs.size()-1):null;
	}
	
	public List<MiFriendListInfoDB> read_MiFriendListDB()
	{
		return miFriendListInfoDBDao.loadAll();
	}
	
	public void delete_myReleaseHomeInfo_One(String homeId)
	{
		// The homeId is resolved to an entity first because deleteByKey needs the primary key; if
		// several rows share the homeId only the last one is removed.
		MyReleaseHomeInfo myReleaseHomeInfo=read_MyReleaseInfo_From_HomeId(homeId);
		if(myReleaseHomeInfo!=null)
		{
			myReleaseHomeInfoDao.deleteByKey(myReleaseHomeInfo.getId());
		}
	}
	
	public void delete_homeInfoList()
	{
		homeInfoBeanDBDao.deleteAll();
	}
	
	public void delete_UserInfoTable()
	{
		userInfoDao.deleteAll();
	}
	
	
	public void delete_ApplicationInfo()
	{
		applicationInfoDao.deleteAll();
	}
	
	public void delete_myReleaseHomeInfo()
	{
		myReleaseHomeInfoDao.deleteAll();
	}
	
	public void delete_ChooseInfo()
	{
		chooseInfoDBDao.deleteAll();
	}
	
	public void delete_User_Id_Nick_Headimg()
	{
		user_Id_Nick_HeadimgDao.deleteAll();
	}
	
	public void delete_chooseFriendInfo()
	{
		chooseFriendInfoDBDao.deleteAll();
	}
	
	public void delete_miFriendList()
	{
		miFriendListInfoDBDao.deleteAll();
	}
	
	public void delete_all_data()
	{
		// Clears all eight tables this helper holds DAOs for; each call is a separate delete, so a
		// failure midway leaves the earlier tables already empty.
		delete_ApplicationInfo();
		delete_chooseFriendInfo();
		delete_ChooseInfo();
		delete_homeInfoList();
		delete_miFriendList();
		delete_myReleaseHomeInfo();
		delete_User_Id_Nick_Headimg();
		delete_UserInfoTable();
	}
}
