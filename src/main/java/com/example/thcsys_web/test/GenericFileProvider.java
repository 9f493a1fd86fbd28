/*
 * Subclasses the support library's FileProvider and adds nothing of its own.
 */
package com.example.thcsys_web.test;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
