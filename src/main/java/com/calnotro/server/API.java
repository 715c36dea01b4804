/*
 * Declares the Retrofit service for the backend. Every method is a form-encoded POST that takes
 * the device and trend strings, and its JSON reply is parsed into a Response holding a success
 * flag, error text and typed data. Server.get builds the implementation. The methods return values
 * directly and throw RetrofitError on failure, so Request.create calls them from a background
 * thread.
 */
package com.calnotro.server;

import com.calnotro.models.Announcement;
import com.calnotro.models.Message;
import com.calnotro.models.User;

import java.util.List;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface API {

    @FormUrlEncoded
    @POST("/announcements/promoted")
    Response<Void> announcementsPromoted(
            @Field("device") String device,
            @Field("trend") String trend,
            @Field("announcement") Long id
    );

    @FormUrlEncoded
    @POST("/announcements/receive")
    Response<Announcement> announcementsReceive(
            @Field("device") String device,
            @Field("trend") String trend,
            @Field("section") String section
    );

    /**
     * offset is a Long; when it is null, Retrofit leaves the field out of the form body.
     */
    @FormUrlEncoded
    @POST("/messages/receive")
    Response<List<Message>> messagesReceive(
            @Field("device") String device,
            @Field("trend") String trend,
            @Field("offset") Long offset
    );

    @FormUrlEncoded
    @POST("/users/subscribe")
    Response<Void> usersSubscribe(
            @Field("device") String device,
            @Field("trend") String trend,
            @Field("receiver") String receiver
    );

    @FormUrlEncoded
    @POST("/messages/send")
    Response<Void> messagesSend(
            @Field("device") String device,
            @Field("trend") String trend,
            @Field("message") String message
    );

    @FormUrlEncoded
    @POST("/users/profile")
    Response<User> usersProfile(
            @Field("device") String device,
            @Field("trend") String trend
    );

    /**
     * Register has no typed reply: only Response.success and error matter to the caller.
     */
    @FormUrlEncoded
    @POST("/users/register")
    Response<Void> usersRegister(
            @Field("device") String device,
            @Field("trend") String trend,
            @Field("emails") String emails,
            @Field("language") String language,
            @Field("platform") String platform,
            @Field("version") String version
    );

    /**
     * birthdate and notify are sent by their string values rather than as JSON, since form fields
     * are not passed through Gson.
     */
    @FormUrlEncoded
    @POST("/users/update")
    Response<Void> usersUpdate(
            @Field("device") String device,
            @Field("trend") String trend,
            @Field("name") String name,
            @Field("birthdate") Long birthdate,
            @Field("genre") String genre,
            @Field("notify") Boolean notify
    );

}
