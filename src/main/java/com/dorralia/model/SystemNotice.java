package com.dorralia.model;

import java.io.Serializable;

/**
 * 提醒任务
 *
 */
public class SystemNotice implements Serializable {
    /**
     * Serializable with no declared serialVersionUID, so Java computes one from the class shape;
     * adding or removing members changes it, and previously serialized notices then fail to
     * deserialize.
     */
    private String title;
    private String message;
    private String content;
    /**
     * group_id and status default to 0 when never set.
     */
    private int group_id;
    private int status;
    private String update_time;
    private String create_time;
    /**
     * Starts at -1, not 0, so a notice whose id was never set reads -1 and can be told apart from
     * one given id 0 through setId.
     */
    private int id = -1;

    /**
     * 获取任务内容
     *
     * @return 任务内容
     */
    public String getContent() {
        return content;
    }

    /**
     * 获取任务创建时间
     *
     * @return 任务创建时间
     */
    public String getCreate_time() {
        return create_time;
    }

    /**
     * 获取任务组ID
     *
     * @return 任务组ID
     */
    public int getGroup_id() {
        return group_id;
    }

    /**
     * 获取任务ID
     *
     * @return 任务ID
     */
    public int getId() {
        return id;
    }

    /**
     * 获取任务信息
     *
     * @return 任务信息
     */
    public String getMessage() {
        return message;
    }

    /**
     * 获取任务状态
     *
     * @return status 任务状态
     */
    public int getStatus() {
        return status;
    }

    /**
     * 获取任务标题
     *
     * @return 任务标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 获取任务最后更新时间
     *
     * @return 任务最后更新时间
     */
    public String getUpdate_time() {
        return update_time;
    }

    /**
     * 设置任务内容
     *
     * @param content 任务内容
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 设置任务创建时间
     *
     * @param create_time 任务创建时间
     */
    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * 设置任务组ID
     *
     * @param group_id 任务组ID
     */
    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    /**
     * 设置任务ID
     *
     * @param id 任务ID
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * 设置任务信息
     *
     * @param message 任务信息
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 设置任务状态
     *
     * @param status 任务状态
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 设置任务标题
     *
     * @param title 任务标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 设置任务最后更新时间
     *
     * @param update_time 任务最后更新时间
     */
    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

}
