/*
 * Shows one notification's detail screen: a title, a body and, for customer notifications of types
 * 2, 3 and 4, a section with a thumbnail and action buttons. The host creates the fragment with
 * newInstance(isNews) and passes either a customer or a news notification through the matching
 * setter. onViewCreated then reads the isNews argument, marks the notification opened through the
 * matching DAO and fills the texts. It then hides all three sections and reveals the one for the
 * type. The like and reaction sections look up the growsnap in the growsnap list table, and the
 * share section looks it up in the shared growsnap table. Each section fetches its thumbnail
 * through getFile's callback and loads it at 60% of screen width, while taps and lifecycle changes
 * go to the host activity when it implements the listener interfaces.
 */
package jp.co.welvelix.growsnap

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import jp.co.welvelix.growsnap.common.getFile
import jp.co.welvelix.growsnap.db.model.CustomerNotificationData
import jp.co.welvelix.growsnap.db.model.NewsNotificationData
import jp.co.welvelix.growsnap.listener.GrowsnapFragmentListener
import jp.co.welvelix.growsnap.listener.InformationListener
import jp.co.welvelix.growsnap.utils.appComponent
import jp.co.welvelix.growsnap.utils.getRequestOptions
import jp.co.welvelix.growsnap.utils.loadOnFragment
import kotlin.math.ceil

/**
 * お知らせの詳細を表示するためのFragment
 * 
 * このFragmentは、通知の詳細情報を表示します。
 * 通知の種類（ニュース、いいね、シェア、リアクション）に応じて、
 * 適切なUI要素を表示し、各種アクション（グロースナップの表示、リアクションなど）を提供します。
 *
 * 主な機能:
 * - 通知の詳細テキストを表示
 * - 通知の種類に応じた追加要素（グロースナップ画像など）の表示
 * - ユーザーアクション（リアクション、注文など）のリスナー提供
 */
class InformationDetailFragment : BaseFragmentV4() {
    /** お知らせ詳細画面での操作を通知するリスナー */
    private var informationListener: InformationListener? = null
    
    /** Fragmentの状態変化を通知するリスナー */
    private var growsnapFragmentListener: GrowsnapFragmentListener? = null
    
    /** 顧客からの通知データ */
    private var customerNotificationData: CustomerNotificationData? = null
    
    /** ニュース通知データ */
    private var newsNotificationData: NewsNotificationData? = null
    
    /**
     * Fragmentのビューを作成し、画面レイアウトを膨らませます
     *
     * @param inflater レイアウトをインフレートするためのLayoutInflater
     * @param container このFragmentのUIが挿入される親ViewGroup
     * @param savedInstanceState 以前の保存状態（もし存在すれば）
     * @return 画面の View
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class's view is discarded and this layout is always inflated; attachToRoot is
        // false because the fragment manager adds the view to the container itself.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_information_detail, container, false)
    }

    /**
     * View が生成された直後に呼ばれ、初期化処理を行います
     * 
     * 通知データを開封済みに更新し、通知タイプに応じたUIの表示制御を行います。
     *
     * @param view onCreateViewで返されたView
     * @param savedInstanceState 以前の保存状態（もし存在すれば）
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // A fragment built with the no-argument newInstance() has no arguments bundle, so isNews
        // falls back to false and the customer path runs.
        val isNews = this.arguments?.getBoolean("isNews") ?: false
        if(isNews) {
            // The notification objects live only in fields, not in the arguments bundle, so the
            // matching setter must run before the view is created. If the data or the app
            // component is null, no open call is made and the texts below fall back to empty
            // strings.
            newsNotificationData?.notificationNewsListId?.let {
                appComponent()?.newsNotificationDao()?.open(it)
            }
        } else {
            customerNotificationData?.notificationCustomerListId?.let {
                appComponent()?.customerNotificationDao()?.open(it)
            }
        }

        // タイプ毎に表示物が異なるため個別に制御する
        requireView().findViewById<TextView>(R.id.informationDetailTitle).text = if(isNews) {
            newsNotificationData?.detailTitle ?: ""
        } else {
            customerNotificationData?.detailTitle ?: ""
        }
        requireView().findViewById<TextView>(R.id.informationDetailBody).text = if(isNews) {
            newsNotificationData?.body ?: ""
        } else {
            customerNotificationData?.body ?: ""
        }
        // bodyは複数行あるため左寄せする。
        // タイプ毎に中央に寄せる際には各処理内で再度中央寄せに変更すること
        requireView().findViewById<TextView>(R.id.informationDetailBody).gravity = Gravity.START
        // All sections are hidden first, so a news notification or a customer type other than 2, 3
        // or 4 shows only the title and body. A null type matches no branch.
        clearVisibility()
        if(!isNews) {
            // 2: いいね, 3: シェア, 4: リアクション
            when(customerNotificationData?.type) {
                // The field is a mutable property, so let takes a stable non-null reference from
                // which the growsnap id is read.
                2 -> customerNotificationData?.let {
                    showLikeContent(it.accountGrowsnapId)
                }
                3 -> customerNotificationData?.let {
                    showShareContent(it.accountGrowsnapId)
                }
                4 -> customerNotificationData?.let {
                    showReactionContent(it.accountGrowsnapId)
                }
            }
        }
    }

    /**
     * すべての動的コンテンツの表示状態をリセット（非表示に）します
     * 
     * 通知タイプに応じて異なるUI要素を表示する前に、
     * 一旦すべてのコンテンツを非表示にするために使用します。
     */
    private fun clearVisibility() {
        // GONE rather than INVISIBLE means hidden sections take no space in the layout.
        requireView().findViewById<View>(R.id.informationDetailLike).visibility = View.GONE
        requireView().findViewById<View>(R.id.informationDetailShare).visibility = View.GONE
        requireView().findViewById<View>(R.id.informationDetailReaction).visibility = View.GONE
    }

    /**
     * いいねの通知詳細を表示します
     * 
     * グロースナップが存在する場合は画像を表示し、注文ボタンと閲覧ボタンを表示します。
     * 存在しない場合はその旨のメッセージを表示します。
     * 
     * @param accountGrowsnapId 対象のアカウントグロースナップID
     */
    private fun showLikeContent(accountGrowsnapId: Int) {
        requireView().findViewById<View>(R.id.informationDetailLike).visibility = View.VISIBLE
        // This overrides the START gravity set in onViewCreated, so the like message is centered.
        requireView().findViewById<TextView>(R.id.informationDetailBody).gravity = Gravity.CENTER
        
        // A null result is treated as a growsnap that no longer exists. This covers both a missing
        // row and a missing app component.
        val growsnapListData = appComponent()?.growsnapListDao()?.select(accountGrowsnapId)
        if(growsnapListData != null) {
            setLikeTypeVisibility(true)
            // The thumbnail is only requested when a context is attached and the row has a file
            // name. Otherwise the image view stays visible but empty, while both buttons still
            // work.
            context?.let { ctx ->
                growsnapListData.gsThumbnailFile?.let { fileName ->
                    getFile("gs_thumb", fileName) { file ->
                        val options = getRequestOptions()
                        // The width is the screen width in pixels times 0.6, rounded up. For
                        // example, 1080 px gives 648.0 and so 648, and 1081 px gives 648.6 and so
                        // 649.
                        val imageWidth = ceil(ctx.resources.displayMetrics.widthPixels * GROWSNAP_WIDTH_SCALE).toInt()
                        // A download that ends after the screen was left has no view to show in.
                        val imageView = (view ?: return@getFile).findViewById<View>(R.id.informationDetailLike).findViewById<ImageView>(R.id.informationDetailGrowsnap)
                        imageView.loadOnFragment(this, file, options, imageWidth, Int.MIN_VALUE)
                    }
                }
            }
            // Both buttons report to the host's InformationListener; if the host does not
            // implement it, taps do nothing.
            requireView().findViewById<View>(R.id.informationDetailLike).findViewById<Button>(R.id.informationDetailGrowsnapBtn).setOnClickListener {
                informationListener?.onnClickInformationGrowsnapDetail(accountGrowsnapId)
            }
            requireView().findViewById<View>(R.id.informationDetailLike).findViewById<Button>(R.id.informationDetailOrderBtn).setOnClickListener {
                informationListener?.onClickInformationOrder()
            }
        } else {
            // Without a growsnap, only the not-found text remains. The handlers are removed so the
            // hidden buttons carry no action.
            setLikeTypeVisibility(false)
            requireView().findViewById<View>(R.id.informationDetailLike).findViewById<Button>(R.id.informationDetailGrowsnapBtn).setOnClickListener(null)
            requireView().findViewById<View>(R.id.informationDetailLike).findViewById<Button>(R.id.informationDetailOrderBtn).setOnClickListener(null)
        }
    }

    /**
     * いいねタイプの通知で表示するUIの表示状態を設定します
     * 
     * @param existsGrowsnap グロースナップが存在するかどうか
     */
    private fun setLikeTypeVisibility(existsGrowsnap: Boolean) {
        // 存在しない場合の表示
        requireView().findViewById<View>(R.id.informationDetailLike).findViewById<TextView>(R.id.informationDetailNoGrowsnap).visibility = if(existsGrowsnap) {
            // The not-found text is shown exactly when the other four elements are hidden, so the
            // flag always yields one of two fixed states.
            View.GONE
        } else {
            View.VISIBLE
        }

        // 存在する場合の表示
        requireView().findViewById<View>(R.id.informationDetailLike).findViewById<ImageView>(R.id.informationDetailGrowsnap).visibility = if(existsGrowsnap) {
            View.VISIBLE
        } else {
            View.GONE
        }
        requireView().findViewById<View>(R.id.informationDetailLike).findViewById<Button>(R.id.informationDetailGrowsnapBtn).visibility = if(existsGrowsnap) {
            View.VISIBLE
        } else {
            View.GONE
        }
        requireView().findViewById<View>(R.id.informationDetailLike).findViewById<Button>(R.id.informationDetailOrderBtn).visibility = if(existsGrowsnap) {
            View.VISIBLE
        } else {
            View.GONE
        }
        requireView().findViewById<View>(R.id.informationDetailLike).findViewById<TextView>(R.id.informationDetailLikeDescription).visibility = if(existsGrowsnap) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * 共有の通知詳細を表示します
     * 
     * 共有データが存在する場合は画像とリアクションボタンを表示し、
     * 存在しない場合は削除された旨のメッセージを表示します。
     * 
     * @param accountGrowsnapId 対象のアカウントグロースナップID
     */
    private fun showShareContent(accountGrowsnapId: Int) {
        requireView().findViewById<View>(R.id.informationDetailShare).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.informationDetailBody).gravity = Gravity.CENTER
        
        // Share notifications look up the shared growsnap table instead of the growsnap list used
        // by like and reaction, keyed by the same accountGrowsnapId.
        val sharedGsData = appComponent()?.sharedGrowsnapDao()?.select(accountGrowsnapId)
        if(sharedGsData != null) {
            requireView().findViewById<View>(R.id.informationDetailShare).findViewById<TextView>(R.id.informationDetailShareDeleted).visibility = View.GONE
            requireView().findViewById<View>(R.id.informationDetailShare).findViewById<ImageView>(R.id.informationDetailShareGrowsnap).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.informationDetailShare).findViewById<Button>(R.id.informationDetailShareReactionBtn).visibility = View.VISIBLE
            val fileName = sharedGsData.gsThumbnailFile
            if(fileName != null) {
                // Unlike the like and reaction downloads, this call also passes
                // connectAccountS3Dir to getFile.
                context?.let { ctx ->
                    getFile("gs_thumb", fileName, sharedGsData.connectAccountS3Dir) { file ->
                        val options = getRequestOptions()
                        val imageWidth = ceil(ctx.resources.displayMetrics.widthPixels * GROWSNAP_WIDTH_SCALE).toInt()
                        // As in the like section, the image view is looked up only when the
                        // callback runs, and it is skipped once the fragment's view is gone.
                        val imageView = (view ?: return@getFile).findViewById<View>(R.id.informationDetailShare).findViewById<ImageView>(R.id.informationDetailShareGrowsnap)
                        imageView.loadOnFragment(this, file, options, imageWidth, Int.MIN_VALUE)
                    }
                    // The reaction handler is attached only when a context is present, inside the
                    // same block that starts the download.
                    requireView().findViewById<View>(R.id.informationDetailShare).findViewById<Button>(R.id.informationDetailShareReactionBtn).setOnClickListener {
                        informationListener?.onClickReaction(accountGrowsnapId)
                    }
                }
            } else {
                // gsThumbnailFileが存在しない場合はDBにデータがあるが、グロースナップは削除済みの場合
                showShareDeletedState()
            }
        } else {
            // DBにデータが存在しない場合はグロースナップは削除済みの場合
            showShareDeletedState()
        }
    }
    
    /**
     * 共有されたグロースナップが削除された状態を表示します
     * 
     * 削除状態を表示するためのUIコンポーネントの表示設定を行います
     */
    private fun showShareDeletedState() {
        // This is reached from both deleted cases: a missing row and a row without a thumbnail
        // name.
        requireView().findViewById<View>(R.id.informationDetailShare).findViewById<TextView>(R.id.informationDetailShareDeleted).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.informationDetailShare).findViewById<ImageView>(R.id.informationDetailShareGrowsnap).visibility = View.GONE
        requireView().findViewById<View>(R.id.informationDetailShare).findViewById<Button>(R.id.informationDetailShareReactionBtn).visibility = View.GONE
        // Clearing the handler keeps a later tap from reaching onClickReaction for a growsnap that
        // is gone.
        requireView().findViewById<View>(R.id.informationDetailShare).findViewById<Button>(R.id.informationDetailShareReactionBtn).setOnClickListener(null)
    }

    /**
     * リアクションの通知詳細を表示します
     * 
     * グロースナップが存在する場合は画像と確認ボタンを表示し、
     * 存在しない場合は削除された旨のメッセージを表示します。
     * 
     * @param accountGrowsnapId 対象のアカウントグロースナップID
     */
    private fun showReactionContent(accountGrowsnapId: Int) {
        // Body gravity is not changed here, so a reaction notification's body keeps the START
        // alignment from onViewCreated.
        requireView().findViewById<View>(R.id.informationDetailReaction).visibility = View.VISIBLE
        
        // This uses the same growsnap list lookup as the like section, but a null result shows a
        // deleted message instead of a not-found text.
        val growsnapListData = appComponent()?.growsnapListDao()?.select(accountGrowsnapId)
        if(growsnapListData != null) {
            requireView().findViewById<View>(R.id.informationDetailReaction).findViewById<TextView>(R.id.informationDetailReactionGsDeleted).visibility = View.GONE
            requireView().findViewById<View>(R.id.informationDetailReaction).findViewById<ImageView>(R.id.informationDetailReactionGrowsnap).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.informationDetailReaction).findViewById<Button>(R.id.informationDetailReactionConfirmBtn).visibility = View.VISIBLE
            context?.let { ctx ->
                growsnapListData.gsThumbnailFile?.let { fileName ->
                    getFile("gs_thumb", fileName) { file ->
                        val options = getRequestOptions()
                        val imageWidth = ceil(ctx.resources.displayMetrics.widthPixels * GROWSNAP_WIDTH_SCALE).toInt()
                        val imageView = (view ?: return@getFile).findViewById<View>(R.id.informationDetailReaction).findViewById<ImageView>(R.id.informationDetailReactionGrowsnap)
                        imageView.loadOnFragment(this, file, options, imageWidth, Int.MIN_VALUE)
                    }
                }
            }
            // The confirm button sends the same growsnap detail callback as the like section's
            // view button.
            requireView().findViewById<View>(R.id.informationDetailReaction).findViewById<Button>(R.id.informationDetailReactionConfirmBtn).setOnClickListener {
                informationListener?.onnClickInformationGrowsnapDetail(accountGrowsnapId)
            }
        } else {
            requireView().findViewById<View>(R.id.informationDetailReaction).findViewById<TextView>(R.id.informationDetailReactionGsDeleted).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.informationDetailReaction).findViewById<ImageView>(R.id.informationDetailReactionGrowsnap).visibility = View.GONE
            requireView().findViewById<View>(R.id.informationDetailReaction).findViewById<Button>(R.id.informationDetailReactionConfirmBtn).visibility = View.GONE
            requireView().findViewById<View>(R.id.informationDetailReaction).findViewById<Button>(R.id.informationDetailReactionConfirmBtn).setOnClickListener(null)
        }
    }

    /**
     * Fragmentが破棄される際に呼ばれます
     * 
     * 通知データへの参照をクリアします
     */
    override fun onDestroy() {
        // Only the notification data is cleared here. The listeners are released in onDetach,
        // which follows onDestroy.
        super.onDestroy()
        customerNotificationData = null
        newsNotificationData = null
    }

    /**
     * Fragmentがアクティビティに追加された時に呼ばれます
     * 
     * リスナーの初期化を行い、親アクティビティとの通信を設定します
     *
     * @param context Fragmentが所属するActivity
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each listener is taken from the host only if it implements that interface, so either may
        // stay null and every call on it is then skipped.
        if(context is InformationListener) {
            informationListener = context
        }
        if(context is GrowsnapFragmentListener) {
            growsnapFragmentListener = context
        }
    }

    /**
     * Fragmentが開始された時に呼ばれます
     * 
     * Fragment状態の変化を親アクティビティに通知します
     */
    override fun onStart() {
        super.onStart()
        // The fragment reports itself by this literal name with start here and stop in onStop, so
        // the host sees a matched pair.
        growsnapFragmentListener?.onMainFragmentChange("InformationDetailFragment", "start")
    }

    /**
     * Fragmentが再開された時に呼ばれます
     * 
     * ビューの生成完了を親アクティビティに通知します
     */
    override fun onResume() {
        super.onResume()
        // This fires on every resume, not only after the first view creation, so the host is told
        // again each time the fragment comes back to the foreground.
        growsnapFragmentListener?.onFragmentViewCreated()
    }

    /**
     * Fragmentが停止された時に呼ばれます
     * 
     * Fragment状態の変化を親アクティビティに通知します
     */
    override fun onStop() {
        super.onStop()
        growsnapFragmentListener?.onMainFragmentChange("InformationDetailFragment", "stop")
    }

    /**
     * Fragmentがアクティビティから削除される時に呼ばれます
     * 
     * リスナーへの参照をクリアします
     */
    override fun onDetach() {
        super.onDetach()
        informationListener = null
        growsnapFragmentListener = null
    }

    /**
     * 顧客からの通知データを設定します
     * 
     * @param customerNotificationData 顧客からの通知データ
     */
    fun setCustomerNotification(customerNotificationData: CustomerNotificationData) {
        // This only stores the reference; nothing on screen changes until the next onViewCreated
        // reads the field.
        this.customerNotificationData = customerNotificationData
    }
    
    /**
     * ニュース通知データを設定します
     * 
     * @param newsNotificationData ニュース通知データ
     */
    fun setNewsNotification(newsNotificationData: NewsNotificationData) {
        this.newsNotificationData = newsNotificationData
    }

    /**
     * The isNews key written below is the same literal that onViewCreated reads; changing one
     * without the other sends every notification down the customer path.
     */
    companion object {
        /** グロースナップ画像の表示幅の計算に使用する係数 */
        private const val GROWSNAP_WIDTH_SCALE = 0.6

        /**
         * デフォルトのInformationDetailFragmentインスタンスを作成します
         *
         * @return 新しいInformationDetailFragmentインスタンス
         */
        fun newInstance() = InformationDetailFragment()
        
        /**
         * お知らせ種別を指定してInformationDetailFragmentインスタンスを作成します
         * 
         * @param isNews ニュース通知かどうか。trueの場合はニュース、falseの場合は顧客からの通知を表示します
         * @return 指定された種別のInformationDetailFragmentインスタンス
         */
        fun newInstance(isNews: Boolean): InformationDetailFragment {
            val fragment = InformationDetailFragment()
            val args = Bundle()
            args.putBoolean("isNews", isNews)
            fragment.arguments = args
            return fragment
        }
    }
}
