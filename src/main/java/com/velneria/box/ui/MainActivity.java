/*
 * Main tabbed screen: supplies BaseTabFramework with five tab fragments, their icons and their
 * labels, and picks the starting tab from the launching intent. onCreate registers a chat
 * connection listener and starts analytics. Pressing back shows the device home screen instead of
 * closing the activity.
 */
package com.velneria.box.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.velneria.box.R;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.huanxin.db.IMUserDao;
import com.velneria.box.huanxin.db.InviteMessgeDao;
import com.velneria.box.ui.game.GameFragment;
import com.velneria.box.ui.message.IMMessageListFragment;
import com.velneria.box.ui.onSale.OnSaleFragment;
import com.velneria.box.util.SharedConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;

public class MainActivity extends BaseTabFramework {

    private InviteMessgeDao inviteMessgeDao;
    private IMUserDao userDao;
    private boolean isQuit;

    private Timer mTimer;


    private void  initIM() {
        EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIM();

        MobclickAgent.setDebugMode(true);

        MobclickAgent.updateOnlineConfig(this);
    }

    @Override
    public int getCurrentPage() {
        // The start tab index comes from the BROADCAST_START_HOME_IDENDIFY extra; without it, tab
        // 0 (HomeFragment) is shown.
        Intent intent = getIntent();
        return intent.getIntExtra(SharedConfig.BROADCAST_START_HOME_IDENDIFY, 0);
    }

    @Override
    public int getTabItemSelector() {
        return R.color.tab_background;
    }

    @Override
    public int getContentView() {
        return R.layout.base_tab_framework;
    }

    @Override
    public Class<?>[] getFragmentArray() {
        // Position i in this array, getMenuImageArray and getMenuTextArray describes the same tab,
        // so all three must keep the same order and length.
        return new Class<?>[]{HomeFragment.class, GameFragment.class, OnSaleFragment.class, IMMessageListFragment.class, MineFragment.class};
    }

    @Override
    public int[] getMenuImageArray() {
        return new int[]{R.drawable.home_selector, R.drawable.game_selector, R.drawable.sale_selector, R.drawable.friend_selector, R.drawable.me_selector};
    }

    @Override
    public String[] getMenuTextArray() {
        return new String[]{"首页", "惊喜", "特卖", "社交", "我的"};
    }

    @Override
    public void onBackPressed() {
        Log.i("boxdev", "hahahahahahahahaha");

        // Send the app to the background by showing the home screen
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // super.onBackPressed is not called, so the activity stays alive in the background rather
        // than finishing.
        startActivity(intent);
    }

    /**
     * Both callbacks switch to the UI thread, but the posted runnables are empty, so connection
     * changes have no visible effect.
     */
    private class MyConnectionListener implements EMConnectionListener {

        @Override
        public void onConnected() {
            MainActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onDisconnected(int error) {
            MainActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                }
            });
        }

    }
}
