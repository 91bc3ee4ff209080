/* Stand-in for the Umeng update SDK: the stand-in never has an update to describe. */
package com.umeng.update;

public class UpdateResponse {
}
