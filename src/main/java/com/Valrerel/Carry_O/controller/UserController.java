/*
 * Keeps the single app-wide login state: a MatchState user, a loggedIn flag, a UserClient built
 * with that same user, and a serialized copy of the user in the file LOGIN_CACHE under the app's
 * files directory. The instance is built when the class loads; the constructor restores the cached
 * user and counts as logged in only if it has a non-empty phone and ticket. Login and auto-login
 * wrap the caller's Handler, update loggedIn and the cache, then forward a copy of each reply.
 * Most other methods pass straight to UserClient, and the check methods show dialogs leading to
 * the login or verification screens.
 */
package com.Valrerel.Carry_O.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.Valrerel.Carry_O.Activity.AutonymActivity;
import com.Valrerel.Carry_O.Activity.LoginActivity;
import com.Valrerel.Carry_O.Client.BaseClient;
import com.Valrerel.Carry_O.Client.UserClient;
import com.Valrerel.Carry_O.Expand.ApplicationEx;
import com.Valrerel.Carry_O.Expand.MessageDialog;
import com.Valrerel.Carry_O.model.AddressInfo;
import com.Valrerel.Carry_O.model.DateBuilder;
import com.Valrerel.Carry_O.model.MatchState;
import com.Valrerel.Carry_O.model.User;
import com.baidu.location.BDLocation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 用户登录的状态以及传递给服务器相应数据的方法层
 * <p>
 *     登录状态有已登录或未登陆两种状态.
 *     登录信息缓存在本地文件中.
 * </p>
 */
public class UserController extends BaseController {
    /**
     * 本类debug的tag
     */
    private String tag = this.getClass().getName();
    /**
     * 控制器名字
     */
    @Override
    public String getControllerName() {
        return "UserController";
    }
    /**
     * 本类的单例.
     */
    private static UserController instance = new UserController();
    /**
     * 获取本类的单例.
     * @return 本类的实例.
     */
    public static UserController getInstance() {
        return instance;
    }
    /**
     * 获取用户信息
     */
    public User getUserInfo() {
        // The object is the MatchState that was passed to the UserClient, returned under its User
        // type.
        return user;
    }
    /**
     * 用户的登录信息.记录用户最基本的一些信息.
     */
    private MatchState user;
    /**
     * 用户的登录状态.true-已登录,false-未登录
     */
    private boolean loggedIn = false;
    /**
     * 用户的连接层.主要负责为服务器端封装请求数据.并主动发起请求.
     */
    private UserClient userClient;
    private UserController() {
        // loadLoginCache leaves user non-null, using an empty MatchState when the cache is
        // missing, unreadable or incomplete; it runs before the UserClient is built so the client
        // receives that final object.
        if (loadLoginCache()) {
            loggedIn = true;
        }
        if (userClient == null) {
            userClient = new UserClient(user);
        }
    }
    /**
     * 获取用户请求类
     */
    public UserClient getUserClient() {
        return userClient;
    }
    /**
     * 如果本类被回收.那么保存系统的缓存信息
     */
    @Override
    protected void finalize() throws Throwable {
        saveLoginCache();
        super.finalize();
    }
    /**
     * 用户登录状态.
     */
    public boolean isLoggedIn() {
        // This class never sets user back to null after construction, so the result follows
        // loggedIn.
        return loggedIn && user != null;
    }

    /**
     * 回传保存在本地的手机号
     */
    public String getSavedPhone(){
        // Written by login after a successful reply and kept across logout, which only deletes the
        // cache file.
        return  getPreferences().getString("phone", "");
    }

    /**
     * 使用缓存中的登录信息自动登录.
     * <p>
     *     登录成功时保存登录缓存,失败时删除登录缓存.
     *     结果会转发给传入的handler.
     * </p>
     * @return 缓存中没有手机号或凭证时返回false,否则返回true
     */
    public boolean autoLogin(final Handler handler) {
        boolean startSuccess;
        // After logout or clearSession both values are null, so no request is made and false is
        // returned.
        String phone = user.getPhone();
        String ticket = user.getTicket();
        if (phone == null || ticket == null) {
            startSuccess = false;
        } else {
            // The phone is sent with the cached ticket, the session a new process still has.
            userClient.autoLogin(1, phone, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Reset first so any reply other than success, including unknown codes, leaves
                    // the user logged out; only an explicit failure also deletes the cache.
                    loggedIn = false;
                    switch (msg.what) {
                        case BaseClient.STATE_GLOBAL_SUCCEED://交互正常.
                            loggedIn = true;
                            saveLoginCache();
                            break;
                        case BaseClient.STATE_GLOBAL_FAILURE://登录失败
                            deleteLoginCache();
                            break;
                        default:
                            break;
                    }
                    // A new Message is built because msg is still being dispatched and cannot be
                    // queued again; what and obj are copied so the caller sees the same result
                    // code and payload.
                    Message message = new Message();
                    message.what = msg.what;
                    message.obj = msg.obj;
                    handler.sendMessage(message);
                }
            });
            // true only means the request was started; the outcome arrives later on the caller's
            // handler.
            startSuccess = true;
        }
        return  startSuccess;
    }

    /**
     * 提交百度定位结果
     */
    public void submitLocation(BDLocation location){
        userClient.submitLocation(location);
    }

    /**
     * 注销.对当前用户对象做一些相应的处理
     */
    public void logout() {
        // The server is told first, then phone and ticket are cleared on the shared user object so
        // a later autoLogin returns false.
        userClient.logout();
        user.setPhone(null);
        user.setTicket(null);
        loggedIn = false;
        deleteLoginCache();
    }
    /**
     * 查询认证状态
     */
    public void queryVerify(Handler handler) {
        if (handler == null) {
            // A new Handler binds to the calling thread's Looper, so the caller must be on a
            // thread that has one; replies to it fall to the default handleMessage and are
            // dropped.
            handler = new Handler();
        }
        userClient.queryVerify(handler);
    }
    public void submitVerify(String verifyname, String verifynumber, File verifypic, Handler handler) {
        // Personal verification only: all vehicle fields are passed as null or zero.
        userClient.submitVerify(verifyname, verifynumber, verifypic, null, 0, 0, 0.0, null, null, handler);
    }
    /**
     * 提交认证资料
     */
    public void submitVerifyFull(String verifyname, String verifynumber, File verifypic, String vlicence,
                                 int vtype, int vlength, double vweight, File vdrivingpic, File vpic, Handler handler) {
        userClient.submitVerify(verifyname, verifynumber, verifypic, vlicence, vtype, vlength, vweight, vdrivingpic, vpic, handler);
    }
    /**
     * 发送验证短信
     */
    public void sendSms(String mobile, Handler handler) {
        userClient.sendSMS(UserClient.TYPE_SMS_AUTHCODE, mobile, handler);
    }
    /**
     * 登录
     */
    public void login(String mobile, String authcode, final Handler handler) {
        userClient.login(1, mobile, authcode, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case BaseClient.STATE_GLOBAL_SUCCEED:
                        SharedPreferences.Editor editor = getPreferences().edit();
                        // The phone saved is read from the user object when the reply arrives, not
                        // taken from the mobile argument.
                        editor.putString("phone", user.getPhone());
                        editor.commit();
                        loggedIn = true;
                        // loggedIn is already true here, so saveLoginCache writes the file without
                        // deleting it first.
                        saveLoginCache();
                        break;
                    case BaseClient.STATE_GLOBAL_FAILURE:
                        loggedIn = false;
                        deleteLoginCache();
                        break;
                    default:break;
                }
                Message message = new Message();
                message.what = msg.what;
                message.obj = msg.obj;
                handler.sendMessage(message);
            }
        });
    }
    /**
     * 提交当前的设备
     */
    public void submitDevice() {
        userClient.submitDevice();
    }
    /**
     * 修改头像
     */
    public void changeHeadPic(File headpic, Handler handler) {
        userClient.changeHeadPic(headpic, handler);
    }
    /**
     * 取消这个计划
     */
    public void cancelPlan(Handler handler) {
        userClient.cancelPlan(handler);
    }
    /**
     * 计划车源
     */
    public void releasePlan(DateBuilder start, AddressInfo pickup, AddressInfo pickend, Handler handler) {
        // The start time is sent as Date.toLocaleString(), so its text depends on the device
        // locale; the pickup sends coordinates and address, the destination only its code and city
        // name.
        userClient.releasPlan(start.getDate().toLocaleString(), pickup.getCode(), pickup.getCityName(), pickup.getLongitude(),
                pickup.getLatitude(), pickup.getAddress(), pickend.getCode(), pickend.getCityName(), handler);
    }
    /**
     * 当前车源
     */
    public void releaseNow(AddressInfo pickup, AddressInfo pickend, Handler handler) {
        userClient.releasNow(pickup.getCode(), pickup.getCityName(), pickup.getLongitude(), pickup.getLatitude(),
                pickup.getAddress(), pickend.getCode(), pickend.getCityName(), handler);
    }
    /**
     * 取消这个车源
     */
    public void cancelNow(Handler handler) {
        userClient.cancelNow(handler);
    }
    /**
     * 清除本地的登录信息.
     */
    public void clearSession() {
        user.setPhone(null);
        user.setTicket(null);
        loggedIn = false;
        deleteLoginCache();
    }
    /**
     * 获取自身信息
     */
    public void queryMyselfInfo(Handler handler) {
        if (handler == null) {
            handler = new Handler();
        }
        userClient.myselfInfo(handler);
    }
    /**
     * 检测当前用户是否登陆,未登录时提示并跳转到登录界面
     */
    public boolean checkLoggedIn(final Context context) {
        if (!isLoggedIn()) {
            MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(context);
            builder.setMessage("为了给您提供更优质的服务,您必须先登录才能使用软件的全部功能.");
            builder.setTitle("提示");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent ito=new Intent(context,LoginActivity.class);
                    context.startActivity(ito);
                }
            });
            MessageDialog dialog = builder.create();
            dialog.show();
            return false;
        } else {
            return true;
        }
    }
    /**
     * 检测当前用户认证资料的状态,未通过认证时弹出相应的提示
     */
    public boolean checkVerifyStatus(final Context context) {
        // 3 is the only state that passes; 0, 1 and 2 show dialogs for not submitted, under review
        // and rejected, and any other value returns false with no dialog.
        if (user.getVerifyState() == 3) {
            return true;
        }
        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(context);
        switch (user.getVerifyState()) {
            case 0:
                builder.setMessage("您还没有提交认证资料,请先进行实名认证.");
                builder.setTitle("提示");
                builder.setPositiveButton("实名认证", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent ito=new Intent(context, AutonymActivity.class);
                        context.startActivity(ito);
                    }
                });
                builder.setNegativeButton("稍后认证", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case 1:
                builder.setMessage("您上传的资料正在加班加点审核中,请您耐心等待.");
                builder.setTitle("提示");
                // The in-review dialog has only this negative button, which still opens
                // AutonymActivity.
                builder.setNegativeButton("去看看", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent ito=new Intent(context, AutonymActivity.class);
                        context.startActivity(ito);
                    }
                });
                builder.create().show();
                break;
            case 2:
                builder.setMessage("您上传的资料审核失败了,赶快去看看是什么原因吧.");
                builder.setTitle("提示");
                builder.setPositiveButton("去看看", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent ito=new Intent(context, AutonymActivity.class);
                        context.startActivity(ito);
                    }
                });
                builder.setNegativeButton("不是现在", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            default:break;
        }
        return false;
    }
    /** 已登录且已通过认证,否则弹出相应的提示 */
    public boolean checkAvailable(Context context) {
        // && short-circuits, so a logged-out user sees only the login dialog, never the
        // verification one.
        return checkLoggedIn(context) && checkVerifyStatus(context);
    }
    /**
     * 设置静音状态
     */
    public void setSilence(int silence){
        SharedPreferences sp = getPreferences();
        SharedPreferences.Editor e = sp.edit();
        e.putInt("silence", silence);
        e.commit();
    }
    /**
     * 回传静音状态
     */
    public int getSilence(){
        SharedPreferences sp = getPreferences();
        // With nothing saved, 1 is returned.
        return  sp.getInt("silence", 1);
    }
    /**
     * 保存登陆缓存.未登录时先删除旧的缓存
     */
    private void saveLoginCache() {
        // The file is deleted and then written again below, so afterwards it holds the current
        // user whether or not loggedIn is true; write errors are only printed.
        if (!loggedIn) {
            deleteLoginCache();
        }
        ObjectOutputStream o = null;
        try {
            o = new ObjectOutputStream(new FileOutputStream(ApplicationEx.getAppContext().getFilesDir() + "/" + "LOGIN_CACHE"));
            o.writeObject(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (o != null) {
                try {
                    o.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 读取缓存内容
     * @return 正常与否
     */
    private boolean loadLoginCache() {
        ObjectInputStream o = null;
        FileInputStream in = null;
        boolean result = false;
        try {
            in = new FileInputStream(ApplicationEx.getAppContext().getFilesDir() + "/" + "LOGIN_CACHE");
            o = new ObjectInputStream(in);
            MatchState tempUser = (MatchState) o.readObject();
            // Example: a cached user with a phone but an empty ticket gives false and leaves user
            // null until the finally block; any exception, such as a missing file or a stored
            // object that is not a MatchState, also gives false.
            if (tempUser != null && tempUser.getPhone() != null && tempUser.getTicket() != null
                    && !tempUser.getPhone().equals("") && !tempUser.getTicket().equals("")) {
                user = tempUser;
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // This runs whether or not reading worked, which is what keeps user non-null after
            // construction.
            if (user == null) {
                user = new MatchState();
            }
            // The file stream is closed even when the object stream could not be made.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    /**
     * 删除缓存内容
     */
    private void deleteLoginCache() {
        try
        {
            File dest = new File(ApplicationEx.getAppContext().getFilesDir() + "/" + "LOGIN_CACHE");
            // The result of delete is ignored, so a file that is already gone is not treated as an
            // error.
            dest.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
