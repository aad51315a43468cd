package com.zalvebex.youyou.mvp.model;

import java.util.List;

/**
 * Ad code ids handed out at start (na/getAdcodesInOpenApp).
 */
public class CodeBean {

    private List<String> csj;
    private List<String> ylh;

    public List<String> getCsj() {
        return csj;
    }

    public List<String> getYlh() {
        return ylh;
    }
}
