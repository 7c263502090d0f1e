/*
 * Carries one community post as a Serializable bean: poster identity and location, timing,
 * counters, content, tags and two lists of image URLs. Every field is private and reached only
 * through a getter and setter pair. There is only the implicit default constructor, so a new
 * instance starts with null strings and lists and 0 for user_id and solve_flag. Counters such as
 * view_num and comment_num are held as text, so any arithmetic on them needs a parse first.
 */
package com.dorralia.model;

import java.io.Serializable;
import java.util.List;

/**
 * 保存问题帖子列表
 */
public class CommunityPost implements Serializable {
    /**
     * A fixed serialVersionUID lets serialized copies be read back while the class stays
     * compatible; changing it makes earlier serialized copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private int user_id;
    private String realname;
    private String integration;
    private String province;
    private String city;
    private String post_time;
    /**
     * solve_flag and user_id are the only int fields; the code gives solve_flag's values no
     * meaning of its own.
     */
    private int solve_flag;
    private String view_num;
    private String comment_num;
    private String content;
    private String best_comment;
    private String post_tags;
    private String poster_head_image;

    /**
     * Both lists are stored and returned by reference, so editing a returned list changes this
     * post. Serialization succeeds only if the list objects put here are themselves serializable,
     * since the List interface does not require it.
     */
    private List<String> poster_image_urls;
    private List<String> comment_image_urls;


    public String getBest_comment() {
        return best_comment;
    }

    public String getCity() {
        return city;
    }

    public List<String> getComment_image_urls() {
        return comment_image_urls;
    }

    public String getComment_num() {
        return comment_num;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public String getIntegration() {
        return integration;
    }

    public String getPost_tags() {
        return post_tags;
    }

    public String getPost_time() {
        return post_time;
    }

    public String getPoster_head_image() {
        return poster_head_image;
    }

    public List<String> getPoster_image_urls() {
        return poster_image_urls;
    }

    public String getProvince() {
        return province;
    }

    public String getRealname() {
        return realname;
    }

    public int getSolve_flag() {
        return solve_flag;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getView_num() {
        return view_num;
    }

    public void setBest_comment(String best_comment) {
        this.best_comment = best_comment;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setComment_image_urls(List<String> comment_image_urls) {
        this.comment_image_urls = comment_image_urls;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntegration(String integration) {
        this.integration = integration;
    }

    public void setPost_tags(String post_tags) {
        this.post_tags = post_tags;
    }

    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }

    public void setPoster_head_image(String poster_head_image) {
        this.poster_head_image = poster_head_image;
    }

    public void setPoster_image_urls(List<String> poster_image_urls) {
        this.poster_image_urls = poster_image_urls;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setSolve_flag(int solve_flag) {
        this.solve_flag = solve_flag;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setView_num(String view_num) {
        this.view_num = view_num;
    }

}
