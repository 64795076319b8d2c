/*
 * Shows team members' shared locations on an AMap map and keeps their markers moving. The activity
 * is the map's location source: on the first good fix it posts INITMAP with token, shareStatus,
 * tid and gid, then draws one marker per returned member. The current user gets a plain marker at
 * the own fix that slides to each later fix; every other member gets a MySmoothMoveMarker stored
 * by id in moveMarkerMap. USER_LOCATION_UPDATE broadcasts addressed to the logged-in user either
 * add a marker for a new sender or animate the existing one. Destroying the activity stops the
 * location client and posts QUITMAP.
 */
package com.selrozo.quanliren.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selrozo.quanliren.activity.base.BaseActivity;
import com.selrozo.quanliren.activity.location.CircleIView;
import com.selrozo.quanliren.activity.location.ThroughView;
import com.selrozo.quanliren.activity.user.UserDetailActivity_;
import com.selrozo.quanliren.application.AppClass;
import com.selrozo.quanliren.bean.DfMessage;
import com.selrozo.quanliren.bean.LngLat;
import com.selrozo.quanliren.bean.TeamUser;
import com.selrozo.quanliren.custom.MySmoothMoveMarker;
import com.selrozo.quanliren.http.MyJsonHttpResponseHandler;
import com.selrozo.quanliren.util.URL;
import com.selrozo.quanliren.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Receiver;
import org.json.JSONObject;

/**
 * Acts as the map's location source, the location client's listener and the marker click handler;
 * these callbacks share mAMap, myLatLng, userMark, moveMarkerMap and hasPost.
 */
@EActivity
public class MapActivity extends BaseActivity implements AMapLocationListener, LocationSource,
        AMap.OnMarkerClickListener {

    /**
     * Team id, sent with both the INITMAP and the QUITMAP request.
     */
    @Extra
    String tid;

    /**
     * Sent only with the INITMAP request.
     */
    @Extra
    String gid;

    /**
     * Sharing status sent with INITMAP; 1 unless the starting intent supplies another value.
     */
    @Extra
    int shareStatus = 1;

    private AMap mAMap;
    private MapView mMapView;

    /**
     * Text views of the info window, created lazily by getInfoWindowView.
     */
    TextView title, snippet;

    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;

    MarkerOptions markerOption;
    /**
     * The current user's own marker; null until its avatar load finishes, then slid to every later
     * good fix.
     */
    Marker userMark;

    LinearLayout infoWindowLayout;
    /**
     * One view reused for every own-avatar load: each load overwrites its bitmap before the marker
     * icon is taken from it.
     */
    CircleIView circleIView;

    public static final String USER_LOCATION_UPDATE = "com.selrozo.quanliren.activity.MapActivity.USER_LOCATION_UPDATE";
    /**
     * Latest successful fix of this device; the own marker is placed here.
     */
    LatLng myLatLng;
    /**
     * Members from the INITMAP reply; moveUI creates the list only when it is still null.
     */
    ArrayList<TeamUser> users;
    /**
     * Other members' markers keyed by user id; whether a key is present decides if an update adds
     * a marker or moves one.
     */
    Map<String, MySmoothMoveMarker> moveMarkerMap = new HashMap<String, MySmoothMoveMarker>();

    /**
     * Listener handed over by the map in activate and cleared in deactivate; while it is null,
     * fixes are ignored.
     */
    private LocationSource.OnLocationChangedListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        mMapView = (MapView) findViewById(R.id.map);
        // The map view must receive onCreate with the saved state before initAmap asks it for the
        // map.
        mMapView.onCreate(savedInstanceState);
        initAmap();
    }

    @Override
    public void init() {
        super.init();
        title.setText("位置共享");
    }

    /**
     * Runs for each USER_LOCATION_UPDATE broadcast while the receiver is registered.
     */
    @Receiver(actions = USER_LOCATION_UPDATE)
    public void receiver(Intent intent) {
        moveUI(intent);
    }

    private void moveUI(Intent intent) {
        try {
            // Intents without a "bean" extra and messages addressed to anyone but the logged-in
            // user are ignored; any exception, such as missing extras or unparsable content, is
            // printed and dropped.
            if (intent.getAction().equals(USER_LOCATION_UPDATE)
                    && intent.getExtras().containsKey("bean")) {
                DfMessage bean = (DfMessage) intent.getExtras().getSerializable("bean");
                if (bean.getReceiverUid().equals(ac.getLoginUser().getId())) {
                    // The message content is the sender's coordinates as JSON, parsed into LngLat.
                    LngLat lngLat = new Gson().fromJson(bean.getContent(),
                            new TypeToken<LngLat>() {
                            }.getType());
                    // An unknown sender gets a new marker built from the sender uid, the received
                    // coordinates and the logo; a known sender's marker is animated to the new
                    // point instead.
                    if (moveMarkerMap.get(bean.getSendUid()) == null) {
                        TeamUser user = new TeamUser(bean.getSendUid(), lngLat.getLongitude(),
                                lngLat.getLatitude(), bean.getSendUid(), bean.getUserlogo());
                        addSmoothMarkersToMap(user);
                        if (users == null) {
                            users = new ArrayList<TeamUser>();
                            users.add(user);
                        }
                    } else {
                        startMove(bean.getSendUid(), lngLat);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAmap() {
        // The null check lets both onCreate and onResume call this while the map is fetched and
        // set up only once.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(16.2f));
            setUpMap();
        }
    }

    private void setUpMap() {
        // Registering as location source makes the map call activate, which starts the location
        // client.
        mAMap.setLocationSource(this);
        mAMap.setMyLocationEnabled(true);
        mAMap.setInfoWindowAdapter(infoWindowAdapter);
        setupLocationStyle();
    }

    private void setupLocationStyle() {
        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        options.inJustDecodeBounds = false;
        myLocationStyle
                .myLocationIcon(BitmapDescriptorFactory
                        .fromResource(R.drawable.benrentb_dingwei));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(0x3302BCE4);
        // 自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(5);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(0x1902BCE4);
        // 将自定义的 myLocationStyle 对象添加到地图上
        mAMap.setMyLocationStyle(myLocationStyle);
        mAMap.setOnMarkerClickListener(this);
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        // The client is built only once; a repeated activate keeps the running client and just
        // replaces the listener.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing the listener first makes any fix still delivered be ignored by
        // onLocationChanged.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        // Reset so a later activate builds a fresh client.
        mlocationClient = null;
    }

    /**
     * Set when INITMAP is posted, so one request runs at a time; a failed answer clears it and the
     * next good fix posts again.
     */
    boolean hasPost = false;

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Only fixes with error code 0 are used; others are only logged.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                // Must be set before httpPost(), because the own marker is placed at myLatLng when
                // the reply arrives.
                myLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                mListener.onLocationChanged(amapLocation);
                if (userMark != null) {
                    // Slides the own marker from its old place to the new fix over 1000 ms at
                    // constant speed.
                    Animation animation = new TranslateAnimation(myLatLng);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(1000);
                    userMark.setAnimation(animation);
                    userMark.startAnimation();
                }
                // Only the first good fix, or the first after a failed request, posts INITMAP;
                // later fixes just move the dot and own marker.
                if (!hasPost) {
                    hasPost = true;
                    httpPost();
                    MyLocationStyle myLocationStyle = mAMap.getMyLocationStyle();// 获取定位蓝点样式
                    myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);// 连续定位，定位点依照设备方向旋转
                    mAMap.setMyLocationStyle(myLocationStyle);
                }
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": "
                        + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    /**
     * Asks the server for the members sharing in this team; the reply drives the first set of
     * markers.
     */
    private void httpPost() {
        RequestParams params = getAjaxParams();
        params.put("token", ac.getLoginUser().getToken());
        params.put("shareStatus", shareStatus);
        params.put("tid", tid);
        params.put("gid", gid);
        ac.finalHttp.post(URL.INITMAP, params,
                new MyJsonHttpResponseHandler(mContext) {

                    @Override
                    public void onSuccessRetCode(JSONObject jo)
                            throws Throwable {
                        // The reply's responses.list replaces users; members missing either last
                        // latitude or last longitude get no marker, since setSmoothMarker parses
                        // those strings as numbers.
                        users = Util.jsonToList(jo.optJSONObject("responses")
                                        .optString("list"),
                                TeamUser.class);
                        for (TeamUser user : users) {

                            if (!TextUtils.isEmpty(user.getLastLatitude())
                                    && !TextUtils.isEmpty(user.getLastLongitude())) {
                                addSmoothMarkersToMap(user);
                            }
                        }

                    }

                    @Override
                    public void onFailRetCode(JSONObject jo) {
                        super.onFailRetCode(jo);
                        // Clearing the flag lets the next good fix send the request again.
                        hasPost = false;
                    }

                    @Override
                    public void onFailure() {
                        super.onFailure();
                        hasPost = false;
                    }

                });

    }

    /**
     * The current user gets a plain marker at the own fix with a round avatar. Everyone else gets
     * a MySmoothMoveMarker that later updates can animate. Without an own avatar (the load
     * completes with a null bitmap) the own marker gets the default avatar.
     */
    private void addSmoothMarkersToMap(final TeamUser user) {
        if (user.getId().equals(ac.getLoginUser().getId())) {
            // This field must be set before the load starts because onLoadingFailed adds the
            // marker from it.
            markerOption = new MarkerOptions();
            markerOption.position(myLatLng);
            ImageLoader.getInstance().loadImage(user.getImg(),
                    AppClass.options_userlogo, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            if (loadedImage == null) {
                                onLoadingFailed(imageUri, view, null);
                            } else {
                                if (circleIView == null) {
                                    circleIView = new CircleIView(mContext);
                                }

                                circleIView.setmBitmap(loadedImage);
                                // The success path builds fresh options at the current myLatLng,
                                // which may have moved while the image loaded.
                                MarkerOptions markerOption = new MarkerOptions();
                                markerOption.position(myLatLng);
                                markerOption.icon(BitmapDescriptorFactory.fromBitmap(circleIView
                                        .getmBitmap()));
                                userMark = mAMap.addMarker(markerOption);

                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            if (circleIView == null) {
                                circleIView = new CircleIView(mContext);
                            }

                            // Falls back to the bundled default avatar, drawn through the same
                            // round view.
                            circleIView.setmBitmap(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.touxiang_icon));
                            markerOption.icon(BitmapDescriptorFactory.fromBitmap(circleIView
                                    .getmBitmap()));
                            userMark = mAMap.addMarker(markerOption);
                        }
                    });
        } else {
            ImageLoader.getInstance().loadImage(user.getImg(),
                    AppClass.options_userlogo, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            // Null for a member without avatar (empty URI): the default shows.
                            setSmoothMarker(user, loadedImage);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);

                            setSmoothMarker(user, null);

                        }
                    });
        }
    }

    /**
     * Labels the marker with the show name, or with the nickname when the show name is empty, plus
     * the avatar if there is one. It places the marker at the last reported coordinates and
     * attaches the TeamUser for clicks. It then stores it under the user id, replacing any earlier
     * entry for that id.
     */
    void setSmoothMarker(TeamUser user, Bitmap loadedImage) {
        MySmoothMoveMarker smoothMarker = new MySmoothMoveMarker(mAMap);
        ThroughView throughView = new ThroughView(this);
        if (loadedImage == null) {
            if (!TextUtils.isEmpty(user.getShowName())) {
                throughView.setContent(user.getShowName(), null);
            } else {
                throughView.setContent(user.getNickname(), null);
            }

        } else {
            if (!TextUtils.isEmpty(user.getShowName())) {
                throughView.setContent(user.getShowName(), loadedImage);
            } else {
                throughView.setContent(user.getNickname(), loadedImage);
            }

        }
        smoothMarker.setDescriptor(BitmapDescriptorFactory.fromView(throughView));
        // Double.valueOf throws on an empty or non-numeric string.
        LatLng drivePoint = new LatLng(Double.valueOf(user.getLastLatitude()), Double.valueOf(user
                .getLastLongitude()));
        smoothMarker.setPosition(drivePoint);
        smoothMarker.getMarker().hideInfoWindow();
        // onMarkerClick reads this object back to open the member's details.
        smoothMarker.getMarker().setObject(user);
        moveMarkerMap.put(user.getId(), smoothMarker);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // After the first call this does nothing, since mAMap is already set.
        initAmap();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Null when deactivate already ran, so the client is destroyed only once.
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
        // Tells the server this user leaves the map of team tid; the reply is not used.
        quitMap();
    }

    private void quitMap() {
        RequestParams params = getAjaxParams();
        params.put("token", ac.getLoginUser().getToken());
        params.put("tid", tid);
        ac.finalHttp.post(URL.QUITMAP, params,
                new MyJsonHttpResponseHandler(mContext) {

                    @Override
                    public void onSuccessRetCode(JSONObject jo)
                            throws Throwable {

                    }

                });

    }

    /**
     * Expects userId to be in moveMarkerMap, which moveUI checks before calling.
     */
    public void startMove(String userId, LngLat lngLat) {

        final MySmoothMoveMarker smoothMarker = moveMarkerMap.get(userId);
        LatLng drivePoint = smoothMarker.getPosition();
        List<LatLng> points = new ArrayList<LatLng>();
        points.add(drivePoint);
        points.add(new LatLng(Double.valueOf(lngLat.getLatitude()), Double.valueOf(
                lngLat.getLongitude())));
        // The path starts at the marker's own position, so the nearest point found is that start.
        // That slot is set to the current position and the path from it onward is animated. With
        // the two points here, both stay in the sublist.
        Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(points, drivePoint);
        points.set(pair.first, drivePoint);
        List<LatLng> subList = points.subList(pair.first, points.size());
        smoothMarker.setPoints(subList);
        // The whole path is covered in a total duration of 3.
        smoothMarker.setTotalDuration(3);
        smoothMarker.startSmoothMove();
    }

    /**
     * Both callbacks return the same view, so a marker's info window and its contents come from
     * one layout.
     */
    AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {

        @Override
        public View getInfoWindow(Marker marker) {
            return getInfoWindowView(marker);
        }

        @Override
        public View getInfoContents(Marker marker) {
            return getInfoWindowView(marker);
        }

    };

    /**
     * 获取自定一样式的infoWindow窗口
     */
    private View getInfoWindowView(Marker marker) {
        // The layout is built on first use and reused for every marker afterwards.
        if (infoWindowLayout == null) {
            infoWindowLayout = new LinearLayout(this);
            infoWindowLayout.setOrientation(LinearLayout.VERTICAL);
            title = new TextView(this);
            snippet = new TextView(this);
            title.setTextColor(Color.BLACK);
            snippet.setTextColor(Color.BLACK);
            infoWindowLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            infoWindowLayout.addView(title);
            infoWindowLayout.addView(snippet);
        }
        return infoWindowLayout;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only markers made by setSmoothMarker carry a TeamUser; the own marker has none, so
        // tapping it opens nothing.
        TeamUser user = (TeamUser) marker.getObject();
        if (user != null) {
            UserDetailActivity_.intent(mContext).otherId(user.getId()).start();
        }

        // Returning false leaves the map's default click handling in place after opening the
        // details.
        return false;
    }
}
