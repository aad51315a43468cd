/*
 * Holds the answer to the account-merge query: a phone account, a WeChat account and the key that
 * goes with them. Both accounts use the nested AccountBean, and every field is read through a
 * getter only, since no setters exist.
 */
package com.zalvebex.youyou.mvp.model;

/**
 * The two accounts offered for merging (api/getKeepAccountMsg) and the key that settles it.
 */
public class AccountMsgBean {

    /**
     * Opaque string kept exactly as received; nothing in this class reads or checks it, and it
     * stays null if the answer leaves it out.
     */
    private String toDoKey;
    private AccountBean mobileUser;
    private AccountBean wxUser;

    public String getToDoKey() {
        return toDoKey;
    }

    public AccountBean getMobileUser() {
        return mobileUser;
    }

    public AccountBean getWxUser() {
        return wxUser;
    }

    /**
     * One shape serves both sides, so either account can be shown the same way; int fields stay 0
     * when a key is absent.
     */
    public static class AccountBean {
        private String account;
        private int coin;
        private int contribution;
        private String head;
        private int sons;

        public String getAccount() {
            return account;
        }

        public int getCoin() {
            return coin;
        }

        public int getContribution() {
            return contribution;
        }

        public String getHead() {
            return head;
        }

        public int getSons() {
            return sons;
        }
    }
}
