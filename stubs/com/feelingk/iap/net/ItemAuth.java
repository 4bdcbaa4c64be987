// Stand-in for SK's T store in-app purchase library.
package com.feelingk.iap.net;

public class ItemAuth {
}
