package com.pelraro.qs.data;

/**
 * Answer of members/shopAuth, the sign-in to the points shop. No screen reads its content yet.
 */
public class PointShopAuthData {
}
