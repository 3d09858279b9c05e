package com.cyredex.jynews.entity;

/**
 * Reply of news/get_last_post_count. Nothing in the app reads its fields yet.
 */
public class LastUpdateResult {
}
