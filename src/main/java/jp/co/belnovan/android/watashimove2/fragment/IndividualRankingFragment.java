/*
 * Shows one user's step ranking card. onStart first fills the category, step, rank and participant
 * texts with placeholders and resets the arrow, badge and growth level with -1. It then applies
 * the monthly ranking from the serialized SuccessResponse in the arguments, and then the campaign
 * ranking when the campaign flag is set, so campaign values overwrite monthly ones. Last, it
 * resizes the rank font and loads the level animation into levelDrawable, which refreshRank later
 * starts. The activity field stored on attach is needed by onStart and loadLevelDrawable.
 */
package jp.co.belnovan.android.watashimove2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.Locale;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.util.Logger;
import jp.co.belnovan.android.watashimove2.model.response.RankingApiResponseValue.SuccessResponse;

/**
 * ランキング画面フラグメント
 */
public class IndividualRankingFragment extends RankLevelFragment {

	/**
	 * Each of these fields is set during attach or onStart and read by later lifecycle calls or
	 * refreshRank.
	 */
	private static final String TAG = IndividualRankingFragment.class.getSimpleName();
	private View rootView;
	private Activity activity;
	private int level;
	private Drawable levelDrawable;

	/**
	 * 桁数チェックしてSizeが超えたら文字を小さく設定
	 */
	private void resizeRankFont(){
		Logger.logDetail(TAG,"checkRankAndFontResize","START");
		int maxNum = 99999;
		TextView rank_total = (TextView) rootView.findViewById(R.id.rankflg_rank);
		// Grouping commas are stripped before parsing, so "123,456" becomes 123456.
		String rankTextNum = rank_total.getText().toString().replaceAll(",", "");
		// A placeholder such as "-" fails to parse, keeps -1 and so gets the normal size.
		int rankNum = -1;
		try{
			rankNum = Integer.parseInt(rankTextNum);
		}catch(Exception e){
			Logger.logInfo( TAG , "checkRankAndFontResize: Invalid value" );
		}
		// Only ranks of six or more digits, such as 123456, switch to the smaller dimension.
		if( maxNum < rankNum ) {
			// 小さい文字に変更
			rank_total.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ranking_rank_mini_text_size));
		}
		else {
			// 通常サイズに
			rank_total.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ranking_rank_text_size));
		}
		Logger.logDetail(TAG,"checkRankAndFontResize","END");
	}

	/**
	 * Relies on levelDrawable from the latest onStart; the cast below requires that drawable to be
	 * an AnimationDrawable.
	 */
	@Override
	public void refreshRank()
	{
		Logger.logInfo(TAG, "drawAnimation level: " + level );

		//成長アニメーションの開始
		ImageView ima = (ImageView) rootView.findViewById(R.id.rankflg_level_img);

		// A level with no matching drawable leaves the image hidden and starts no animation.
		if( levelDrawable == null ) {
			ima.setVisibility(View.INVISIBLE);
			return;
		}

		ima.setVisibility(View.VISIBLE);
		ima.setBackground(levelDrawable);
		((AnimationDrawable)ima.getBackground()).start();
	}

	/**
	 * On API levels above 22 this returns without storing anything; onAttach(Context) stores the
	 * activity as well.
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		// 23.0以上では不使用
		if( Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ) {
			return;
		}

		Logger.logDetail(TAG, "onAttach" , "START");
		this.activity = activity;
		Logger.logDetail(TAG, "onAttach" , "END");
	}
	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		Logger.logDetail(TAG, "onAttach" , "START");
		this.activity = getActivity();
		Logger.logDetail(TAG, "onAttach" , "END");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.logDetail(TAG,"onCreateView","START");

		rootView = inflater.inflate(R.layout.fragment_individual_ranking, container, false);
		Logger.logDetail(TAG,"onCreateView","END");
		return rootView;
	}

	@Override
	public void onDestroy() {
		Logger.logDetail(TAG,"onDestroy","START");
		super.onDestroy();
		Logger.logDetail(TAG,"onDestroy","END");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		Logger.logDetail(TAG,"onStart","START");
		super.onStart();

		// Converts an 8dp bottom margin to pixels, for example density 2.0 gives 16px.
		final float d = activity.getApplicationContext().getResources().getDisplayMetrics().density ;
		final int bot_m = (int)(d * 8.0F);

		// The cast requires the root's layout params from the parent to be MarginLayoutParams.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)rootView.getLayoutParams();
		lp.bottomMargin = bot_m;

		// The response is optional; without the key, res stays null and only the placeholders
		// below are shown.
		Bundle bundle = getArguments();
		SuccessResponse res =null;
		if(bundle.containsKey("RANKING RESPONSE VALUE")){
			res = (SuccessResponse)bundle.getSerializable("RANKING RESPONSE VALUE");
		}

		TextView rankflg_category = (TextView)rootView.findViewById(R.id.rankflg_category);
		TextView rankflg_step = (TextView)rootView.findViewById(R.id.rankflg_step);
		TextView rankflg_total_join = (TextView)rootView.findViewById(R.id.rankflg_total_join);
		TextView rankflg_rank = (TextView)rootView.findViewById(R.id.rankflg_rank);

		// The -1 calls below hide the change arrow and badge and give the default level, so stale
		// values from an earlier start do not remain.
		Logger.logDetail(TAG,"デフォルト値セット","START");

		//初期値設定
		rankflg_category.setText("累計");
		rankflg_step.setText("- 歩");
		rankflg_rank.setText("-");
		rankflg_total_join.setText("／-人");

		//順位判断
		checkRankingChange( -1, -1 );
		//バッジ
		addBadge( -1 );

		//成長レベルの設定
		level = getRankLevel( -1, -1);

		Logger.logDetail(TAG,"デフォルト値セット","END");

		// Monthly values are applied first; a shown campaign then replaces every field set here.
		if(res!=null){
			if(res.getRankingMonth() != null){
				// -1 marks a missing value. "%,3d" pads to width 3 with Japanese grouping, and
				// trim drops the padding, so 7 gives "7 歩" and 12345 gives "12,345 歩".
				rankflg_step.setText((res.getRankingMonth().getStepTotalCount()!=-1)?String.format(Locale.JAPAN,"%,3d 歩",res.getRankingMonth().getStepTotalCount()).trim():"- 歩");
				rankflg_rank.setText((res.getRankingMonth().getStepTotalRank()!=-1)?String.format(Locale.JAPAN, "%,3d",res.getRankingMonth().getStepTotalRank()).trim():"-");
				rankflg_total_join.setText((res.getTotalParticipantCount()!=-1)?String.format(Locale.JAPAN, "／%,d人",res.getTotalParticipantCount()):"／-人");

				//順位判断
				checkRankingChange( res.getRankingMonth().getStepTotalBeforeRank(), res.getRankingMonth().getStepTotalRank() );
				//バッジ追加
				addBadge( res.getRankingMonth().getStepTotalRank() );

				//成長レベルの設定
				level = getRankLevel( res.getRankingMonth().getStepTotalRank(), res.getTotalParticipantCount() );
			}

			// Campaign data is used only when the flag is on and the campaign object exists;
			// otherwise the monthly values stay.
			if(res.getCampaignShowFlg()){
				if(res.getCampaign() != null){
					rankflg_step.setText((res.getCampaign().getStepTotalCount()!=-1)?String.format(Locale.JAPAN,"%,3d 歩",res.getCampaign().getStepTotalCount()).trim():"- 歩");
					rankflg_rank.setText((res.getCampaign().getStepTotalRank()!=-1)?String.format(Locale.JAPAN, "%,3d",res.getCampaign().getStepTotalRank()).trim():"-");
					rankflg_total_join.setText((res.getTotalParticipantCount()!=-1)?String.format(Locale.JAPAN, "／%,d人",res.getTotalParticipantCount()):"／-人");

					//順位判断
					checkRankingChange( res.getCampaign().getStepTotalBeforeRank(), res.getCampaign().getStepTotalRank() );
					//バッジ追加
					addBadge( res.getCampaign().getStepTotalRank() );

					//成長レベルの設定
					level = getRankLevel( res.getCampaign().getStepTotalRank(), res.getTotalParticipantCount() );
				}
			}
		}

		// Must run after the final rank text is set, since it reads that text.
		resizeRankFont();

		// アニメーション描画
		levelDrawable = loadLevelDrawable( level );

		// The image stays hidden for level -1 even if a drawable was loaded.
		ImageView ima = (ImageView) rootView.findViewById(R.id.rankflg_level_img);
		if( level == -1 ) {
			ima.setVisibility(View.INVISIBLE);
		}
		else {
			ima.setVisibility(View.VISIBLE);
		}

		// The card is revealed only after all fields are filled.
		rootView.findViewById(R.id.rankflg_root).setVisibility(View.VISIBLE);

		Logger.logDetail(TAG,"onStart","END");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 順位バッジを追加する
	 */
	protected void addBadge(final int rank){
		// Only ranks 1 to 3 get a medal; any other value, including -1 and 0, leaves the badge
		// GONE.
		Logger.logInfo( TAG, "addBadge [rank: " + rank + "]" );
		//バッジ
		final ImageView badgeImg = (ImageView) rootView.findViewById(R.id.badge_img);
		badgeImg.setVisibility(View.GONE);

		int res = 0;

		switch(rank){
		case 1:
			res = R.drawable.medal_01;
			break;
		case 2:
			res = R.drawable.medal_02;
			break;
		case 3:
			res = R.drawable.medal_03;
			break;
		default:
			badgeImg.setVisibility(View.GONE);
			return;
		}

		badgeImg.setImageResource(res);
		badgeImg.setVisibility(View.VISIBLE);
	}

	/**
	 * ランキング状態表示イメージを更新する
	 * @param beforeRank 前回順位
	 * @param nowRank 今回順位
	 */
	protected void checkRankingChange(
		final int beforeRank,
		final int nowRank
	)
	{
		// Visibility and image are chosen separately. For (-1, -1) the even arrow is still set but
		// kept invisible. A smaller rank number is better, so before 5 and now 3 gives the up
		// arrow.
		Logger.logInfo( TAG , "checkRankingChange [beforeRank: " + beforeRank + " nowRank: " + nowRank + "]" );

		final ImageView changeImg = (ImageView) rootView.findViewById(R.id.change_img);
		int res = 0;

		// 妥当性チェック
		if(
			beforeRank == -1 ||
			beforeRank < 1 ||
			nowRank == -1 ||
			nowRank < 1
		) {
			Logger.logInfo( TAG , "checkRankingChange: Invalid values." );
			changeImg.setVisibility(View.INVISIBLE);
		}
		else {
			changeImg.setVisibility(View.VISIBLE);
		}

		if( beforeRank > nowRank ) {
			res = R.drawable.arrow_up;
			Logger.logInfo( TAG , "checkRankingChange [UP]" );
		}
		else if( beforeRank == nowRank ) {
			res = R.drawable.arrow_even;
			Logger.logInfo( TAG , "checkRankingChange [EVEN]" );
		}
		else {
			res = R.drawable.arrow_down;
			Logger.logInfo( TAG , "checkRankingChange [DOWN]" );
		}

		changeImg.setImageResource( res );

	}

	/**
	 * ランク成長アニメーションのドローアブルをロードする。
	 *
	 * @param level アニメーションレベル
	 */
	protected Drawable loadLevelDrawable( int level ) {
		// Builds the resource name from the level, for example 3 gives
		// "ranking_animation_level03", and looks it up in the activity's package.
		String animName = String.format(Locale.JAPAN, "ranking_animation_level%02d", level);
		int id = getResources().getIdentifier(animName, "drawable", activity.getPackageName());
		// An unknown name yields id 0, so getDrawable throws NotFoundException and null is
		// returned, which makes refreshRank hide the image.
		try {
			return ResourcesCompat.getDrawable(getResources(), id, null);
		}
		catch( Resources.NotFoundException e ) {
			return null;
		}
	}
}
