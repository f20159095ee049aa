package com.caldatec.android.entity;

/**
 * Answer of the like toggle. Callers read nothing from it: the screen flips the like state
 * itself and reloads the likers.
 */
public class LikeCreateSerializer {

}
