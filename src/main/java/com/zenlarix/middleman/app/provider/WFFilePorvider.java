/*
 * Empty FileProvider subclass; all its behaviour comes from FileProvider.
 */
package com.zenlarix.middleman.app.provider;

import android.support.v4.content.FileProvider;

public class WFFilePorvider extends FileProvider {

}
