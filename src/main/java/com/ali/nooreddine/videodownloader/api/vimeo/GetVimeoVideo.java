/*
 * Retrofit endpoint that fetches a video's config by id, with the path resolved against the
 * client's base URL, yielding a VimeoResponse.
 */
package com.ali.nooreddine.videodownloader.api.vimeo;

import com.ali.nooreddine.videodownloader.api.response.VimeoResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface GetVimeoVideo {

	@GET ("video/{video_id}/config")
	Call<VimeoResponse> getVideo(@Path ("video_id") String videoId);
}
