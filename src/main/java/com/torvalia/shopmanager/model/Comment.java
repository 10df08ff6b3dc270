/*
 * Serializable bean for one review of the shop: id, author name, grade code, text and creation
 * time. Each value has a plain getter and setter with no checks, so grade accepts any int, not
 * only 1 to 3.
 */
package com.torvalia.shopmanager.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户对商家的评价
 */
public class Comment implements Serializable {

    private static final long serialVersionUID = -5530941262385917023L;
    private int id;
    /**
     * 评价用户名称
     */
    private String username;
    /**
     * 评价等级：1好评，2中评，3差评
     */
    private int grade;
    /**
     * 评价内容
     */
    private String Pl_content;
    /**
     * 评价时间
     */
    private Date createTime;

    public Comment() {
        super();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getPl_content() {
        return Pl_content;
    }

    /**
     * The field keeps its capitalised name Pl_content, so the setter assigns it without "this.".
     * The parameter name differs only in case.
     */
    public void setPl_content(String pl_content) {
        Pl_content = pl_content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * The setter stores the caller's Date object itself, so changing that Date later also changes
     * this review's time.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
