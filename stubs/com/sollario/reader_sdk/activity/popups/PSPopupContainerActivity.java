// Stand-in for the reader SDK's reader screen with popups: the plain reader stand-in, as no popups
// are drawn here.
package com.sollario.reader_sdk.activity.popups;

import com.sollario.reader_sdk.activity.reader.PSReaderContainerActivity;

public class PSPopupContainerActivity extends PSReaderContainerActivity {
}
