/*
 * Answer of sending a notice, with the notice stored.
 */
package com.fenvilio.daydayup.models;

public class NoticModel extends ResponseData<NoticeModel2> {
}
