package com.belrovio.hotel.phone;

import java.util.ArrayList;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.ContainerNode;

/**
 * One account and its buddies as stored in the config file: an "Account" container holding the
 * AccountConfig and a "buddies" array.
 */
class MyAccountConfig
{
    public AccountConfig accCfg = new AccountConfig();
    public ArrayList<BuddyConfig> buddyCfgs = new ArrayList<BuddyConfig>();

    /**
     * Reads the next account of node (the "accounts" array). Errors propagate, so the caller's
     * read loop stops at the first bad entry.
     */
    public void readObject(ContainerNode node) throws Exception
    {
        ContainerNode acc_node = node.readContainer("Account");
        accCfg.readObject(acc_node);

        // 读取好友列表
        ContainerNode buddies_node = acc_node.readArray("buddies");
        buddyCfgs.clear();
        while (buddies_node.hasUnread())
        {
            BuddyConfig bud_cfg = new BuddyConfig();
            bud_cfg.readObject(buddies_node);
            buddyCfgs.add(bud_cfg);
        }
    }

    /**
     * Appends this account to node (the "accounts" array); readObject reads it back.
     */
    public void writeObject(ContainerNode node) throws Exception
    {
        ContainerNode acc_node = node.writeNewContainer("Account");
        accCfg.writeObject(acc_node);

        // 写入好友列表
        ContainerNode buddies_node = acc_node.writeNewArray("buddies");
        for (int j = 0; j < buddyCfgs.size(); j++)
        {
            buddyCfgs.get(j).writeObject(buddies_node);
        }
    }
}
