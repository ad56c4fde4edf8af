// Stand-in for the ads SDK's built ad request (an ad service, not rebuilt here).
package com.google.android.gms.ads;

public class d_2
{
}
