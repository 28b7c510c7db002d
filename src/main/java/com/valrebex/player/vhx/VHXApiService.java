/*
 * Retrofit endpoints keyed by the numeric VHX video id, one returning the video's metadata and one
 * returning its list of playable files.
 */
package com.valrebex.player.vhx;

import com.valrebex.player.vhx.model.VHXVideoInfo;
import com.valrebex.player.vhx.model.VHXVideoQuality;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

interface VHXApiService {
    @GET("/videos/{id}")
    Call<VHXVideoInfo> fetchVideoInfo(@Path("id") long vhxId);

    @GET("/videos/{id}/files")
    Call<List<VHXVideoQuality>> fetchVideoFiles(@Path("id") long vhxId);
}
