/*
 * Holds the account and session fields of a login-type reply, with plain getters and setters.
 * email has a setter but no getter here. user holds a whole User alongside the flat user_id, nick,
 * avatar and description fields.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.User;

/**
 * Reply of register, login and third-party login, and the signed-in session LoginManager keeps.
 * isRegister is 1 when the account was just created.
 */
public class LoginItem extends SimpleResult {
    private long user_id;
    private String token;
    private String nick;
    private String avatar;
    private String description;
    private String email;
    private int isRegister;
    private User user;

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getIsRegister() {
        return isRegister;
    }

    public User getUser() {
        return user;
    }

    @Override
    public String toString() {
        // The text leaves out token, avatar, description, email and user, so logging this object
        // never prints the token.
        return "LoginItem{user_id=" + user_id + ",nick=" + nick + ",isRegister=" + isRegister + "," + super.toString() + "}";
    }
}
