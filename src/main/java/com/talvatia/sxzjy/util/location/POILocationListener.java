/*
 * Turns a location fix into a reverse-geocoded address. onLocationChanged stores the coordinates,
 * reports them through onLatLngSuccess, then starts an asynchronous geo2address lookup whose
 * result reaches onSuccess. A location error, a bad response or a failed request reaches onFailure
 * instead. Subclasses must implement onSuccess; the other two hooks are empty by default.
 */
package com.talvatia.sxzjy.util.location;

import com.talvatia.sxzjy.SxzApplication;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public abstract class POILocationListener extends LocationListener {

  /**
   * The fix that started the current address lookup, for onSuccess to place its result there.
   */
  protected LatLng mLatLng;

  /**
   * final, so subclasses cannot bypass this chain. mLatLng is overwritten on every good fix, so a
   * later fix can replace it before an earlier lookup answers.
   */
  @Override
  public final void onLocationChanged(TencentLocation location, int error, String reason) {
    if (error == TencentLocation.ERROR_OK) {
      mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
      onLatLngSuccess(mLatLng);
      Geo2AddressParam mParam = new Geo2AddressParam(mLatLng);
      mParam.getPoi(false);
      TencentSearch mSearch;
      mSearch = new TencentSearch(SxzApplication.context());
      mSearch.geo2address(mParam, new HttpResponseListener<BaseObject>() {
        @Override
        public void onSuccess(int statusCode, BaseObject baseObject) {
          if (baseObject != null && baseObject.isStatusOk()) {
            Geo2AddressResultObject mObject = (Geo2AddressResultObject) baseObject;
            POILocationListener.this.onSuccess(mObject.result);
          } else {
            String mMessage;
            if (null == baseObject) {
              mMessage = null;
            } else {
              mMessage = baseObject.message;
            }
            // A null response, or one without a message, falls back to 定位失败, so onFailure receives
            // non-null text on this path.
            if (mMessage == null) {
              mMessage = "定位失败";
            }
            POILocationListener.this.onFailure(mMessage);
          }
        }

        @Override
        public void onFailure(int statusCode, String responseString, Throwable throwable) {
          // The raw response string is passed on unchanged and may be null.
          POILocationListener.this.onFailure(responseString);
        }
      });
    } else {
      onFailure(reason);
    }
  }

  public void onLatLngSuccess(LatLng mLatLng) {

  }

  public abstract void onSuccess(Geo2AddressResultObject.ReverseAddressResult mAddress);

  public void onFailure(String message) {

  }
}
