/*
 * Wraps one process-wide pjsua2 Endpoint for the SIP phone. init creates the library, then takes
 * settings from a JSON file in the app directory if it exists, or from defaults if not. It then
 * sets logging and the user agent, initializes the library, opens a UDP transport, adds accounts
 * with their buddies, and starts the library. saveConfig rebuilds the account list from live
 * accounts and writes every section back to the same file; deinit saves, destroys the library and
 * clears ep. MyCall and MyBuddy read the static ep and observer from library callbacks, so those
 * fields must be set by init first.
 */
package com.belrovio.hotel.phone;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.ContainerNode;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.IpChangeParam;
import org.pjsip.pjsua2.JsonDocument;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.UaConfig;
import org.pjsip.pjsua2.pjsip_transport_type_e;

/**
 * Application/engine wrapper of pjsua2 library.
 */
public class MyApp
{

    // 载入pjsua2编译成的so库
    static
    {
        // Static blocks and static field initializers run in source order, so the native library
        // is loaded before the ep initializer below builds a native Endpoint.
        System.loadLibrary("pjsua2");
        System.out.println("Library loaded");
    }

    // SIP传输绑定的本机地址
    public static String BOUND_IP = "0.0.0.0";

    /**
     * One Endpoint for the whole process. deinit deletes it and sets it to null, and a later init
     * creates a new one.
     */
    public static Endpoint ep = new Endpoint();

    /**
     * Set by init and read by MyCall and MyBuddy callbacks; it stays null until init runs.
     */
    public static MyAppObserver observer;
    /**
     * Holds only accounts whose create succeeded; buildAccConfigs reads this list, so it decides
     * which accounts saveConfig writes.
     */
    public ArrayList<MyAccount> accList = new ArrayList<MyAccount>();
    /** Account configs */
    private ArrayList<MyAccountConfig> accCfgs = new ArrayList<MyAccountConfig>();
    /** Log writer */
    private MyLogWriter logWriter;
    /** Endpoint config */
    private EpConfig epConfig = new EpConfig();
    /** Transport config */
    private TransportConfig sipTpConfig = new TransportConfig();
    /**
     * Given to init; saveConfig with a null name and deinit both build the config path from it.
     */
    private String appDir;

    // 配置文件名，保存于应用程序独立目录下
    private final String configName = "HoTel.json";

    // sip端口号: 默认9089
    private final int SIP_PORT = 9089;

    /**
     * Replaced by the URL entry of the OMS container when loadConfig reads that far, and written
     * back by saveConfig.
     */
    public static String omsURL = "http://203.0.113.1:8888/OMS";

    public void init(MyAppObserver observer, String appDir)
    {
        // Passes false, so the library keeps its own worker thread settings.
        init(observer, appDir, false);
    }

    private final int LOG_LEVEL = 4;

    public void init(MyAppObserver observer, String appDir, boolean own_worker_thread)
    {
        MyApp.observer = observer;
        this.appDir = appDir;

        // # 创建pjsua库
        try
        {
            // deinit leaves ep null, so a repeat init needs a new Endpoint; if libCreate throws,
            // init returns with nothing else configured.
            if (ep == null)
                ep = new Endpoint();
            ep.libCreate();
        }
        catch(Exception e)
        {
            return;
        }

        // # 读取配置文件, App私有路径下
        String json_path = this.appDir + "/" + configName;
        File f = new File(json_path);
        // A loaded file supplies the transport port; only the bound address is forced to BOUND_IP.
        // Without the file, both address and port are set here.
        if(f.exists())
        {
        	Log.e("HoTelPluginService", "Configuration File Exist, read configuration..");
            loadConfig(json_path);
            sipTpConfig.setBoundAddress(BOUND_IP);
        }
        else
        {
        	Log.e("HoTelPluginService", "Configuration File LOST!!!, re-create...");

            // 配置SIP协议参数
			sipTpConfig.setBoundAddress(BOUND_IP);
			sipTpConfig.setPort(SIP_PORT);
        }

        // # 日志输出级别设定
        epConfig.getLogConfig().setLevel(LOG_LEVEL);
        epConfig.getLogConfig().setConsoleLevel(LOG_LEVEL);

        // # 设定日志显示格式
        LogConfig log_cfg = epConfig.getLogConfig();
        // Each library log entry goes to MyLogWriter; keeping it in a field keeps the writer
        // reachable for as long as this MyApp is.
        logWriter = new MyLogWriter();
        log_cfg.setWriter(logWriter);
        // 去掉换行和回车标志（PJ_LOG_HAS_NEWLINE、PJ_LOG_HAS_CR）
        log_cfg.setDecor(log_cfg.getDecor() & ~0x180L);

        // # UA相关设置
        // 指定UA名称
        UaConfig ua_cfg = epConfig.getUaConfig();
        ua_cfg.setUserAgent("OneBox-HoTel App V5.3");
        // A thread count of zero with main-thread-only set means the library starts no worker
        // threads, so events are processed only when the application's own thread polls the
        // library.
        if (own_worker_thread)
        {
            ua_cfg.setThreadCnt(0);
            ua_cfg.setMainThreadOnly(true);
        }

        // # EP： 初始化操作（由前面的EpConfig中携带了配置相关参数）
        try
        {
        	// libInit must come after libCreate and before transportCreate; if it fails, init
        	// returns with no transport or accounts.
        	ep.libInit( epConfig );
        }
        catch (Exception e) { return; }

        // # 创建UDP传输
        // 出错捕捉
        try
        {
            // A transport failure is only printed; init still adds accounts and starts the
            // library.
            ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, sipTpConfig);
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
        // 重新设定SIP端口
        sipTpConfig.setPort(SIP_PORT);

        // Add accounts
        // 加载注册账号信息
        for(int i = 0; i < accCfgs.size(); i++)
        {
            // Each account gets ICE and outgoing video turned off and incoming video not shown
            // automatically before it is created.
            MyAccountConfig my_acc_cfg = accCfgs.get(i);

            // 关闭ICE
            my_acc_cfg.accCfg.getNatConfig().setIceEnabled(false);
            // 关闭自动传输本地视频，即摄像头数据不外传
            my_acc_cfg.accCfg.getVideoConfig().setAutoTransmitOutgoing(false);
            // 视频来电时不自动显示对方视频
            my_acc_cfg.accCfg.getVideoConfig().setAutoShowIncoming(false);

            // 构造MyAccount对象（由MyAccountConfig携带了账号相关配置）
            MyAccount acc = addAcc(my_acc_cfg.accCfg);
            // An account whose create throws is skipped with all its buddies and never enters
            // accList, so the next save drops it.
            if (acc == null)
                continue;

            // Add Buddies
            for(int j = 0; j < my_acc_cfg.buddyCfgs.size(); j++)
            {
                acc.addBuddy(my_acc_cfg.buddyCfgs.get(j));
            }
        }

        // # EP： 启动操作
        try
        {
            // libStart runs last, after the transport and accounts exist; a failure is only
            // printed.
            ep.libStart();
        }
        catch (Exception e) { System.out.println(e); }

    }

    /**
     * Creates the account with the library, returns null if create throws, and adds it to accList
     * only on success.
     */
    public MyAccount addAcc(AccountConfig accCfg)
    {
        MyAccount acc = new MyAccount(accCfg);
        try
        {
            acc.create(accCfg);
        }
        catch(Exception e)
        {
            return null;
        }
        accList.add(acc);
        return acc;
    }

    public void delAcc(MyAccount acc)
    {
        // Removes the account only from the list saveConfig persists.
        accList.remove(acc);
    }

    /**
     * Reads the endpoint, SipTransport, accounts and OMS sections in that order. An exception
     * stops reading there and keeps what was read, so a failure before the accounts section leaves
     * accCfgs unchanged.
     */
    private void loadConfig(String filename)
    {
        JsonDocument json = new JsonDocument();

        try
        {
            /* Load file */
            json.loadFile(filename);
            ContainerNode root = json.getRootContainer();

            /* Read endpoint config */
            epConfig.readObject(root);

            /* Read transport config */
            ContainerNode tp_node = root.readContainer("SipTransport");
            sipTpConfig.readObject(tp_node);

            /* Read account configs */
            accCfgs.clear();
            ContainerNode accs_node = root.readArray("accounts");
            // Each readObject consumes one array element, so the loop ends once every element has
            // been read.
            while (accs_node.hasUnread())
            {
                MyAccountConfig acc_cfg = new MyAccountConfig();
                acc_cfg.readObject(accs_node);
                accCfgs.add(acc_cfg);
            }

            // OMS 服务地址
            ContainerNode oms_node = root.readContainer("OMS");
            omsURL = oms_node.readString("URL");

        }
        catch (Exception e)
        {
            System.out.println(e);
        }

        // The native document is freed whether or not loading failed.
        json.delete();
    }

    /**
     * Replaces accCfgs with a snapshot of the live accounts in accList order. Each entry shares
     * the account's cfg and its buddies' cfg objects, not copies.
     */
    private void buildAccConfigs()
    {
        accCfgs.clear();
        for (int i = 0; i < accList.size(); i++)
        {
            MyAccount acc = accList.get(i);
            MyAccountConfig accCfg = new MyAccountConfig();
            accCfg.accCfg = acc.cfg;
            accCfg.buddyCfgs.clear();
            for (int j = 0; j < acc.buddyList.size(); j++)
            {
                MyBuddy bud = acc.buddyList.get(j);
                accCfg.buddyCfgs.add(bud.cfg);
            }
            accCfgs.add(accCfg);
        }
    }

    /**
     * A null filename means the default file in appDir. Sections are written in the order
     * loadConfig reads them, so a saved file loads back the same way. Any exception is printed and
     * stops the save.
     */
    public void saveConfig(String filename)
    {
        if (filename == null)
            filename = appDir + "/" + configName;

        JsonDocument json = new JsonDocument();

        try
        {
            /* Write endpoint config */
            json.writeObject(epConfig);

            /* Write transport config */
            ContainerNode tp_node = json.writeNewContainer("SipTransport");
            sipTpConfig.writeObject(tp_node);

            /* Write account configs */
            buildAccConfigs();
            ContainerNode accs_node = json.writeNewArray("accounts");
            for (int i = 0; i < accCfgs.size(); i++)
            {
                accCfgs.get(i).writeObject(accs_node);
            }

            // OMS 服务地址
            ContainerNode oms_node = json.writeNewContainer("OMS");
            oms_node.writeString("URL", omsURL);

            /* Save file */
            json.saveFile(filename);
        }
        catch (Exception e) { System.out.println(e); }

        // Freed after both a successful and a failed save.
        json.delete();
    }

    // 网络变化处理：通知pjsua处理IP变化
    public void handleNetworkChange()
    {
        try
        {
            System.out.println("Network change detected");
            IpChangeParam param = new IpChangeParam();
            // Default IpChangeParam values are passed on to the library's IP change handling.
            ep.handleIpChange(param);
        }
        catch(Exception e)
        {System.out.println(e); }
    }

    // App销毁操作，保存配置并释放相关资源
    public void deinit()
    {
        // Saving runs first because it reads account and buddy configs from live objects that the
        // library teardown below ends.
        String json_path = appDir + "/" + configName;
        saveConfig(json_path);

        // Force GC of Java objects.
        Runtime.getRuntime().gc();

        try
        {
            ep.libDestroy();
        }
        catch (Exception e) { }

        // Runs even if libDestroy threw, because that exception is swallowed.
        ep.delete();
        // Any later MyApp.ep access, for example in MyCall, throws NullPointerException until the
        // next init.
        ep = null;
    }

}
