/*
 * Runs a camera screen that takes a photo or video and hands the saved path back to the caller
 * through setResult. It also shows a watermark panel with the time, the date and a nearby place
 * name. onCreate styles the window and calls initView, which wires the JCameraView listeners and
 * starts a refresh of the time labels once a minute. An accelerometer listener rotates and moves
 * the panel to match how the device is held. onStart checks GPS and permissions before starting
 * Baidu location. Each fix runs a nearby POI search that fills the address label, unless chooseTag
 * shows a place was picked in PoiSearchActivity. When a photo is captured, the panel is drawn into
 * a bitmap, stamped onto the photo with Stamper and saved.
 */
package com.talnelin.dispatcher.ui.camera

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiNearbySearchOption
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.roc.baselibrary.JCameraView
import com.roc.baselibrary.kt.extend.setInvisible
import com.roc.baselibrary.kt.extend.setVisible
import com.roc.baselibrary.listener.ButtonCaptureListener
import com.roc.baselibrary.listener.ClickListener
import com.roc.baselibrary.listener.ErrorListener
import com.roc.baselibrary.listener.JCameraListener
import com.roc.baselibrary.util.DisplayUtils
import com.roc.baselibrary.util.FileUtil
import com.roc.baselibrary.util.FileUtils
import com.roc.baselibrary.watermark.StampPadding
import com.roc.baselibrary.watermark.StampType
import com.roc.baselibrary.watermark.StampWatcher
import com.roc.baselibrary.watermark.Stamper
import com.tbruyelle.rxpermissions2.RxPermissions
import com.talnelin.dispatcher.R
import com.talnelin.dispatcher.bean.ApiCallBack
import com.talnelin.dispatcher.bean.TimeResponse
import com.talnelin.dispatcher.receiver.LocationService
import com.talnelin.dispatcher.util.CallApiUtils
import com.talnelin.dispatcher.util.DateUtils
import com.talnelin.dispatcher.util.JumpUtils
import com.talnelin.dispatcher.util.MapUtil
import com.talnelin.dispatcher.util.MyUtils

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ShootActivity : AppCompatActivity() {
    private lateinit var tvTime: TextView
    private lateinit var tvDate: TextView
    private lateinit var tvAddress: TextView
    private lateinit var jCameraView: JCameraView
    private lateinit var ll_watermark_info: LinearLayout
    private lateinit var tvWatermarkSwitch: TextView
    private lateinit var sensorManager: SensorManager
    /**
     * Stays null until initLocationSDK runs. onStart takes a non-null value to mean location was
     * started before and must be started again.
     */
    private var locationService: LocationService? = null
    private var mListener: BDAbstractLocationListener? = null
    private var addressInfo = ""
    private var curLat = 0.0
    private var curLon = 0.0
    /**
     * Set to true only in onActivityResult. Once true, location fixes no longer start POI
     * searches, and later onStart calls skip initLocationSDK, so the hand-picked address is kept.
     */
    private var chooseTag = false
    /**
     * Written only by sensorEventListener. Each change of value calls adjustOverlayPosition.
     */
    private var deviceRotation = 0 // 0=竖屏, 1=左横(物理左转), 2=倒竖, 3=右横(物理右转)
    internal var featuresType = 0 // 拍照还是录制
    var filePath = ""
    private var nameAndTimeInfo = ""
    /**
     * Several search terms joined by '$'. It is passed unchanged to every nearby search that
     * loadData starts.
     */
    private val keyword = "园区\$转运中心\$仓\$场\$圆通\$速递\$物流"
    private var watermarkVideoPath = ""
    private var originalVideoPath = ""
    /**
     * Starts from the "show_watermark" extra and is flipped by tvWatermarkSwitch. It decides
     * whether the stamped or the plain photo is saved, and whether location is started in onStart.
     */
    internal var waterShow = true
    /**
     * Holds the most recent PoiSearch so it can be destroyed when the next search starts or in
     * onDestroy.
     */
    private var lastPoiSearch: PoiSearch? = null

    companion object {
        /**
         * Points to the live activity from initView onward, and is cleared in onDestroy only if it
         * still points to this one.
         */
        var instance: ShootActivity? = null
    }

    /**
     * Starts a nearby search around center for the given keyword, with 10 results per page within
     * a 1000 radius. page_index is the page number. The outcome arrives in poiListener.
     */
    private fun loadData(keyword: String, center: LatLng, page_index: Int) {
        val poiSearch: PoiSearch =
            PoiSearch.newInstance()
        poiSearch.setOnGetPoiSearchResultListener(poiListener)
        val option: PoiNearbySearchOption =
            PoiNearbySearchOption()
        option.keyword(keyword).location(center).pageNum(page_index)
            .pageCapacity(10).radius(1000)
        poiSearch.searchNearby(option)
        // The previous search object is destroyed only after the new one has been issued, so at
        // most one PoiSearch is held at a time.
        lastPoiSearch?.destroy()
        lastPoiSearch = poiSearch
    }

    private val poiListener: OnGetPoiSearchResultListener = object : OnGetPoiSearchResultListener {
        // Puts the name of the first returned POI in the address label, or clears the label when
        // the list is null or empty. Each result overwrites whatever the label showed.
        override fun onGetPoiResult(result: PoiResult) {
            val poiInfo = result.allPoi
            if (poiInfo != null && !poiInfo.isEmpty()) {
                tvAddress.text = poiInfo[0].name
            } else {
                tvAddress.text = ""
            }
        }

        override fun onGetPoiDetailResult(poiDetailResult: PoiDetailResult) {
        }

        override fun onGetPoiDetailResult(poiDetailSearchResult: PoiDetailSearchResult) {
        }

        override fun onGetPoiIndoorResult(poiIndoorResult: PoiIndoorResult) {
        }
    }

    // 定时更新时间
    private val handler = Handler()
    /**
     * Refreshes the time labels, then posts itself again 60 * 1000 ms later, giving a refresh once
     * a minute. onDestroy removes it, which stops the loop.
     */
    private val updateTimeRunnable = object : Runnable {
        override fun run() {
            updateCurrentTime()
            handler.postDelayed(this, 60 * 1000) // 每分钟更新一次
        }
    }

    //方向感应
    private val sensorEventListener: SensorEventListener = object : SensorEventListener {
        // Reads x as y and y as z, then maps them to a rotation code. The upside-down test comes
        // first, so it wins over the sideways tests.
        override fun onSensorChanged(event: SensorEvent) {
            if (event.sensor.type != Sensor.TYPE_ACCELEROMETER) return

            // values[0]：>4 表示物理左转，<-4 表示物理右转
            // values[1]：<-7 表示倒立
            val y = event.values[0]
            val z = event.values[1]
            // For example, x = 6 and y = 2 gives 1, x = -5 and y = 3 gives 3, and y = -8 gives 2
            // whatever x is. Values of x between -4 and 4 give 0.
            val rotation = if (z < -7) {
                2
            } else if (y > 4) {
                1
            } else if (y < -4) {
                3
            } else {
                0
            }

            // Repositions the panel only when the code changes, not on every sensor event.
            if (rotation != deviceRotation) {
                deviceRotation = rotation
                adjustOverlayPosition()
            }
        }
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    /**
     * The sensor is registered here and unregistered only in onDestroy, so repositioning keeps
     * running while the activity is paused or stopped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window: Window = window
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        // A light status bar flag is applied only on API 23 and above. Older versions keep the
        // default icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        setContentView(R.layout.activity_shoot)
        initView()
        //传感器初始化
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // If the device has no accelerometer, nothing is registered and the panel stays in its
        // layout position.
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.also {
            sensorManager.registerListener(
                sensorEventListener,
                it,
                SensorManager.SENSOR_DELAY_UI
            )
        }
    }

    /**
     * First asks the user to turn GPS on, then checks coarse and fine location permissions. Only
     * when both are granted does it start location, and only if no place was picked by hand.
     */
    private fun checkPermissionAndLoc() {
        if (!MapUtil.GPS_isOPen(this)) {
            JumpUtils.onBack(
                this, false, "温馨提示",
                "为获取当前地点显示地址信息请打开GPS", "确定", "取消"
            ) { mDialog, cancel ->
                try {
                    mDialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The dialog callback opens location settings when its second argument is true,
                // and does nothing otherwise.
                if (cancel) {
                    gotoSetting()
                }
            }
        } else {
            //判断定位权限
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // With both permissions granted, it returns right away and shows no dialog.
                if (!chooseTag) {
                    initLocationSDK()
                }
                return
            }
            JumpUtils.onBack(
                this,
                false,
                "温馨提示",
                "需要您的同意，才能获取当前地点，用于显示地址等信息",
                "确定",
                "取消"
            ) { mDialog, cancel ->
                try {
                    mDialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (cancel) {
                    // Asks for both permissions at once. The subscriber gets true only when every
                    // requested permission is granted, and shows a toast otherwise.
                    RxPermissions(this)
                        .request(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ).subscribe { aBoolean: Boolean ->
                            if (aBoolean) {
                                if (!chooseTag) {
                                    initLocationSDK()
                                }
                            } else {
                                Toast.makeText(this, "请授予权限！", Toast.LENGTH_LONG).show()
                            }
                        }
                }
            }
        }
    }

    /**
     * Opens the location source settings in a new task. If no activity handles that action, it
     * retries the same intent with the general settings action and logs any second failure.
     */
    fun gotoSetting() {
        val intent: Intent = Intent()
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Open Location source Setting Activity failed
            // and then open App Setting Activity
            intent.setAction(Settings.ACTION_SETTINGS)
            try {
                startActivity(intent)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * 停止监听
     */
    override fun onStop() {
        super.onStop()
        // Location is stopped whenever it was started, even if waterShow changed since onStart.
        if (locationService != null) {
            locationService?.unregisterListener(mListener) //注销掉监听
            locationService?.stop() //停止定位服务
        }
    }

    /**
     * Each call builds a new LocationService and listener and overwrites the fields. When it is
     * called from onStart, onStop has already unregistered and stopped the previous service.
     */
    private fun initLocationSDK() {
        // The privacy agreement is set before LocationService is constructed.
        LocationClient.setAgreePrivacy(true)
        // -----------location config ------------
        locationService = LocationService(this)
        mListener = object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation) {
                // Fixes whose locType is 167 are ignored. The same happens once chooseTag is set,
                // so curLat and curLon keep their last accepted values.
                if (location.locType != 167 && !chooseTag) {
                    curLat = location.latitude
                    curLon = location.longitude
                    // Every accepted fix starts a new nearby search, which overwrites tvAddress,
                    // unless an address was picked by hand.
                    loadData(keyword, LatLng(curLat, curLon), 0)
                }
            }
        }
        //注册监听
        locationService?.registerListener(mListener)
        //设置定位参数
        locationService?.setLocationOption(locationService!!.getDefaultLocationClientOption())
        // From here on, fixes arrive in mListener until onStop stops the service.
        locationService?.start() // 开启定位服务
    }

    /**
     * Reads the intent extras, sets up the labels and the camera view, and attaches every click
     * and camera listener. The panel's visibility follows waterShow throughout.
     */
    private fun initView() {
        // instance is set before anything else in the view setup.
        instance = this
        tvWatermarkSwitch = findViewById(R.id.tv_watermark_switch)
        tvAddress = findViewById(R.id.tv_address)

        // Defaults to true when the caller sends no "show_watermark" extra.
        waterShow = intent.getBooleanExtra("show_watermark", true)
        tvTime = findViewById(R.id.tv_time)
        tvDate = findViewById(R.id.tv_date)

        // Fills the labels from the device clock right away. The runnable posted next then asks
        // the server for the time.
        showNativeTime()
        showDateTimeAndAddress()
        //存储拍摄的视频路径
        val videoPath = FileUtils.getFilePath(this) + "/Dispatcher";
        // Defaults to 259 when there is no "type" extra. The same value is passed to JCameraView
        // and returned in every result intent.
        featuresType = intent.getIntExtra("type", 259)
        jCameraView = findViewById(R.id.camera_view)
        ll_watermark_info = findViewById(R.id.ll_watermark_info)
        jCameraView.setSaveVideoPath(videoPath)
        jCameraView.setFeatures(featuresType)
        jCameraView.setMediaQuality(800000)
        // 257 gets an empty tip and 258 gets the long-press-to-record tip. Any other value gets
        // the tap-for-photo, long-press-to-record tip.
        if (featuresType == 257) {
            jCameraView.setTip("")
        } else if (featuresType == 258) {
            jCameraView.setTip("长按录制")
        } else {
            jCameraView.setTip("单击拍照,长按录制")
        }

        // With the watermark off from the start, the toggle is hidden too, so it cannot be turned
        // back on in this session.
        if (!waterShow) {
            ll_watermark_info.setInvisible()
            tvWatermarkSwitch.visibility = View.GONE
        }

        // Sets the panel and the label for the new state first, then flips waterShow.
        tvWatermarkSwitch.setOnClickListener {
            if (waterShow) {
                ll_watermark_info.setInvisible()
                tvWatermarkSwitch.text = "添加水印"
            } else {
                ll_watermark_info.setVisible()
                tvWatermarkSwitch.text = "取消水印"
            }
            waterShow = !waterShow
        }

        // Opens the POI picker around the last accepted location, with request code 2000. If no
        // fix has been accepted yet, both coordinates are 0.0.
        tvAddress.setOnClickListener {
            val intent = Intent(this, PoiSearchActivity::class.java)
            intent.putExtra("lat", curLat)
            intent.putExtra("lon", curLon)
            startActivityForResult(intent, 2000)
        }

        // A camera error closes the activity with no result set. A missing audio permission only
        // shows a toast.
        jCameraView.setErrorLisenter(object : ErrorListener {
            override fun onError() {
                //错误监听
                Log.i("CJT", "camera error")
                finish()
            }

            override fun AudioPermissionError() {
                Toast.makeText(this@ShootActivity, "录音未授权！", Toast.LENGTH_LONG).show()
            }
        })

        //JCameraView监听
        jCameraView.setBtnCaptureListener(object : ButtonCaptureListener {
            // The panel and the toggle are hidden while capturing.
            override fun capture() {
                ll_watermark_info.visibility = View.GONE
                tvWatermarkSwitch.visibility = View.GONE
            }

            // When the camera returns to preview, the panel shows again only if waterShow is on,
            // and the toggle always shows again.
            override fun back() {
                if (waterShow) {
                    ll_watermark_info.visibility = View.VISIBLE
                } else {
                    ll_watermark_info.visibility = View.GONE
                }
                tvWatermarkSwitch.visibility = View.VISIBLE
            }
        })
        jCameraView.setJCameraLisenter(object : JCameraListener {
            // Renders the panel to a bitmap, shrinks it to fit the photo width and stamps it on
            // with request id 1001. Saving and finishing happen in the StampWatcher callback.
            override fun captureSuccess(bitmap: Bitmap?) {
                var bmp = createWatermarkBitmap()  // 水印位图
                // Shrinks only when the panel is wider than the photo. For example, a panel 1080
                // wide and 300 high on a photo 720 wide gives a scale of 1.5, and the panel
                // becomes 720 by 200.
                if (bmp.width > bitmap!!.width) {
                    val scale = bmp.width.toFloat() / bitmap.width.toFloat()
                    bmp = Bitmap.createScaledBitmap(
                        bmp,
                        (bmp.width.toFloat() / scale).toInt(),
                        (bmp.height.toFloat() / scale).toInt(),
                        true
                    )
                }

                // Stamper gets both label strings, white text at 10sp, the photo as master and the
                // panel as an image stamp. The padding is an x of 1dp and a y of the photo height
                // minus 1dp.
                Stamper.with(this@ShootActivity).setLabel(addressInfo)
                    .setLabel2(nameAndTimeInfo)
                    .setLabelColor(
                        resources.getColor(R.color.white)
                    ).setLabelSize(
                        DisplayUtils.sp2px(
                            this@ShootActivity, 10f
                        )
                    )
                    .setMasterBitmap(
                        bitmap // 拍摄的原图
                    )
                    .setWatermark(
                        bmp // 水印图
                    )
                    .setStampType(StampType.IMAGE) // 水印类型 IMG 和 TEXT
                    .setStampPadding(
                        StampPadding(
                            DisplayUtils.dip2px(
                                this@ShootActivity, 1f
                            ), bitmap.height - DisplayUtils.dip2px(this@ShootActivity, 1f)
                        )
                    ).setStampWatcher(object : StampWatcher() {
                        // Results with any request id other than 1001 are ignored. With waterShow
                        // off, or a null stamped bitmap, the plain photo is saved instead.
                        override fun onSuccess(newBitmap: Bitmap?, requestId: Int) {
                            if (requestId == 1001) {
                                filePath = if (newBitmap != null) {
                                    if (waterShow) {
                                        FileUtil.saveBitmap(
                                            this@ShootActivity, newBitmap
                                        )
                                    } else {
                                        FileUtil.saveBitmap(this@ShootActivity, bitmap)
                                    }
                                } else {
                                    FileUtil.saveBitmap(this@ShootActivity, bitmap)
                                }
                                //合成后的图片路径
                                val intent = Intent()
                                // image_path holds whichever file was saved. type echoes
                                // featuresType back to the caller.
                                intent.putExtra("image_path", filePath)
                                intent.putExtra("type", featuresType)
                                setResult(RESULT_OK, intent)
                                finish()

                            }
                        }

                        override fun onError(errorMsg: String?, requestId: Int) {
                            // A stamping error closes the activity with no result set.
                            finish()
                        }
                    }).setRequestId(1001).build()

            }

            // Only records the video path. Returning it to the caller goes through callback.
            override fun recordSuccess(url: String, firstFrame: Bitmap?) {
                //获取视频路径
                originalVideoPath = url
            }
        }
        )
        // The left button closes the activity with no result set.
        jCameraView.setLeftClickListener(object : ClickListener {
            override fun onClick() {
                finish()
            }
        })
    }


    /**
     * Runs the first refresh as soon as possible. The runnable then schedules the next ones
     * itself.
     */
    private fun showDateTimeAndAddress() {
        // 首次更新时间
        handler.post(updateTimeRunnable)
    }

    /**
     * 获取设备时间
     */
    private fun showNativeTime() {
        // Formats the time as "yyyy-MM-dd HH:mm", which is 16 characters long.
        val calendar = Calendar.getInstance()
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        val date = calendar.time
        val timeStr = formatter.format(date)
        // Characters from index 11 onward give HH:mm for the time label. The first 10 give
        // yyyy-MM-dd, and the date label adds the weekday from DateUtils.
        tvTime.text = timeStr.substring(11, timeStr.length)
        tvDate.text = timeStr.substring(0, 10) + " " + DateUtils.getDayOfWeek()
    }

    /**
     * 更新当前时间，获取服务器时间失败时使用设备时间
     */
    private fun updateCurrentTime() {
        // Replaces the labels with the server time, split the same way as in showNativeTime. If
        // the request fails, the device clock is used again.
        CallApiUtils.requestServerTime(object : ApiCallBack {
            override fun onSuccess(data: Any) {
                val response = data as TimeResponse
                // response.data is treated as seconds and multiplied by 1000 to get the
                // milliseconds that Date expects.
                val timestampMillis = response.data * 1000
                val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                formatter.timeZone = TimeZone.getDefault()
                val date = Date(timestampMillis)
                val timeStr = formatter.format(date)
                // 更新水印时间
                tvTime.text = timeStr.substring(11, timeStr.length)
                tvDate.text = timeStr.substring(0, 10) + " " + DateUtils.getDayOfWeek()

            }

            override fun onFailed(err: String) {
                showNativeTime()
            }

        })
    }

    /**
     * 水印位置调整：根据设备方向设置对齐、旋转和偏移
     */
    private fun adjustOverlayPosition() {
        // Clears every position rule, adds the rules for deviceRotation, then sets rotation and
        // translation. Rotation turns around the view's centre, and the translations shift it into
        // place afterwards.
        val params = ll_watermark_info.layoutParams as RelativeLayout.LayoutParams
        // 清除所有旧位置规则
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.removeRule(RelativeLayout.CENTER_HORIZONTAL)
        params.removeRule(RelativeLayout.CENTER_VERTICAL)

        // 获取屏幕宽度和高度
        val screenWidth = resources.displayMetrics.widthPixels
        val screenHeight = resources.displayMetrics.heightPixels
        // These are the panel's current laid-out size. Before the first layout pass they are 0,
        // and the offsets then depend only on the screen size.
        val overlayHeight = ll_watermark_info.height
        val overlayWidth = ll_watermark_info.width

        var rotation = 0f
        // 横屏时的偏移量
        var offsetY = 0f
        var offsetX = 0f

        // Cases 0 and 2 use no translation. Cases 1 and 3 pin the panel to one side and move it
        // along both axes.
        when (deviceRotation) {
            0 -> {
                // 竖屏：底部居中
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                rotation = 0f
            }

            1 -> {
                // 物理左转：对齐到父布局的左边缘
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                // 旋转90度，使水印保持正向
                rotation = 90f
                // 旋转后按水印宽高计算偏移
                offsetY =
                    (screenHeight / 2f) - (overlayWidth / 2f) - (overlayHeight / 2f) - MyUtils.dip2px(
                        this, 10f
                    )
                // For example, a 1080 by 2340 screen with a panel 600 wide and 200 high, and 10dp
                // equal to 30px, gives offsetY 1170 - 300 - 100 - 30 = 740 and offsetX -(540 -
                // 100) = -440.
                offsetX = -((screenWidth / 2f) - (overlayHeight / 2f))
            }

            2 -> {
                // 倒竖：顶部居中
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                rotation = 180f
            }

            3 -> {
                // 物理右转：对齐到父布局的右边缘并垂直居中
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                params.addRule(RelativeLayout.CENTER_VERTICAL)
                // 旋转-90度，使水印保持正向
                rotation = -90f
                // 旋转后按水印宽高计算偏移
                offsetY = (screenHeight / 2f) - (overlayWidth / 2f)
                // With the same numbers, case 3 gives offsetY 1170 - 300 = 870 and offsetX 540 -
                // 100 = 440.
                offsetX = (screenWidth / 2f) - (overlayHeight / 2f)
            }
        }

        // The rule changes take effect only once the params are assigned back and a layout is
        // requested.
        ll_watermark_info.layoutParams = params

        // 强制重新布局
        ll_watermark_info.requestLayout()
        ll_watermark_info.rotation = rotation
        ll_watermark_info.translationY = offsetY
        ll_watermark_info.translationX = offsetX

    }

    override fun onResume() {
        super.onResume()
        jCameraView.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Location stopped in onStop starts again, even if the watermark was switched off since.
        if (waterShow || locationService != null) {
            checkPermissionAndLoc()
        }
    }

    override fun onPause() {
        super.onPause()
        jCameraView.onPause()
    }


    /**
     * isWatermark 为 true 时返回带水印视频路径，否则返回原视频路径
     */
    fun callback(isWatermark: Boolean) {
        // Returns an empty image_path. video_path is watermarkVideoPath when isWatermark is true
        // and originalVideoPath otherwise. type is featuresType. Then the activity finishes.
        val intent = Intent()
        intent.putExtra("image_path", "")

        if (isWatermark) {
            intent.putExtra("video_path", watermarkVideoPath)
        } else {
            intent.putExtra("video_path", originalVideoPath)
        }
        intent.putExtra("type", featuresType)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * 保存水印图
     */
    private fun createWatermarkBitmap(): Bitmap {

        // Draws the panel into an ARGB_8888 bitmap, writes it as a PNG named with the current
        // millisecond time in the Dispatcher folder, and returns the same bitmap.
        val videoPath = FileUtils.getFilePath(this) + "/Dispatcher"
        //生成水印图
        val fileName = System.currentTimeMillis()
        val videoWatermarkPath = videoPath + File.separator + "watermark_" + fileName + ".png";
        // 宽度不超过屏幕宽度
        val screenWidth = resources.displayMetrics.widthPixels
        // The width is capped at the screen width while the height is the panel's own. If the
        // panel has zero width or height, Bitmap.createBitmap throws.
        val reMapWidth = Math.min(ll_watermark_info.width, screenWidth)
        val bitmap = Bitmap.createBitmap(reMapWidth, ll_watermark_info.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        ll_watermark_info.draw(canvas)
        // use closes the stream even if compress throws. A failure to open the file throws before
        // any bitmap is returned.
        val outputStream: OutputStream = FileOutputStream(File(videoWatermarkPath))
        outputStream.use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return bitmap

    }


    /**
     * Stops the time loop, the sensor listener and the last POI search. Location is stopped
     * separately in onStop.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(updateTimeRunnable)
        sensorManager.unregisterListener(sensorEventListener)
        lastPoiSearch?.destroy()
        lastPoiSearch = null
        // The check keeps a newer ShootActivity that has already set instance from being cleared
        // by an older one being destroyed.
        if (instance === this) {
            instance = null
        }
    }

    /**
     * Accepts any request code. A non-null intent with result code 2001 sets the address label
     * from its "name" extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            // Setting chooseTag here stops later location fixes and onStart calls from replacing
            // the picked address.
            if (resultCode == 2001) {
                tvAddress.text = data.getStringExtra("name")
                chooseTag = true
            }
        }
    }
}
