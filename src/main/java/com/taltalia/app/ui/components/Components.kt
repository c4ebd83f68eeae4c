/*
 * Shared Compose pieces that the screens are built from, drawn mostly in the theme's Bg, Gold, Ink
 * and Mute colours plus white. ritualLabels is a linked map, so iterating it keeps insertion
 * order, and ritualLabel falls back to a generic label for any type key the map does not hold. The
 * composables keep no state except the infinite transition in RitualAnimation; each lays out only
 * what its arguments give it.
 */
package com.taltalia.app.ui.components

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.taltalia.app.ui.theme.Bg
import com.taltalia.app.ui.theme.Gold
import com.taltalia.app.ui.theme.Ink
import com.taltalia.app.ui.theme.Mute
import com.taltalia.app.util.imageUrl

/** 仪式类型与名称，顺序即按钮顺序。 */
val ritualLabels = linkedMapOf(
    "flower" to "献花",
    "candle" to "点灯",
    "incense" to "上香",
    "fruit" to "供果",
)

/**
 * Unknown or empty type keys get the fallback label rather than null, so callers never need a null
 * check.
 */
fun ritualLabel(type: String): String = ritualLabels[type] ?: "祭奠"

/** 白底圆角卡片；给了 onClick 才可点。 */
@Composable
fun CardBlock(onClick: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) {
    // clickable comes after clip and before padding, so the ripple follows the rounded corners and
    // the whole card, padding included, takes the tap.
    Column(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .border(1.dp, Color(0xFFE8E4DA), RoundedCornerShape(12.dp))
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(16.dp),
        content = content,
    )
}

@Composable
fun MuteText(text: String, fontSize: Int = 13) {
    // Line height is the font size plus 7, so the default size of 13 gives 20 sp lines.
    Text(text, color = Mute, fontSize = fontSize.sp, lineHeight = (fontSize + 7).sp)
}

@Composable
fun TitleText(text: String, fontSize: Int = 18) {
    Text(text, color = Ink, fontSize = fontSize.sp, fontWeight = FontWeight.Medium)
}

/** 金色主按钮；loading 时转圈且不可点。 */
@Composable
fun GoldButton(text: String, enabled: Boolean = true, loading: Boolean = false, onClick: () -> Unit) {
    // Setting loading also disables the button, so it cannot be tapped again while work runs; the
    // disabled colours keep it a faded gold, not grey.
    Button(
        onClick = onClick,
        enabled = enabled && !loading,
        modifier = Modifier.fillMaxWidth().height(50.dp),
        shape = RoundedCornerShape(25.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Gold,
            contentColor = Color.White,
            disabledContainerColor = Gold.copy(alpha = 0.35f),
            disabledContentColor = Color.White,
        ),
    ) {
        if (loading) {
            CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            Text(text, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }
    }
}

/** 纪念对象头像：有照片显示照片，否则显示名字首字。 */
@Composable
fun MemorialAvatar(name: String, photo: String?, size: Int) {
    // When imageUrl returns null for the photo, the name's first character is drawn in a tinted
    // circle instead of loading an image.
    val url = imageUrl(photo)
    if (url != null) {
        AsyncImage(
            model = url,
            contentDescription = name,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(size.dp).clip(CircleShape),
        )
    } else {
        Box(
            Modifier.size(size.dp).background(Gold.copy(alpha = 0.18f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The letter is 45% of the avatar size, so size 40 gives an 18 sp letter; an empty
            // name shows an empty circle.
            Text(name.take(1), color = Gold, fontSize = (size * 0.45f).sp, fontWeight = FontWeight.Medium)
        }
    }
}

/** 小鸽子捎来的一句话；没有话时用默认寄语。 */
@Composable
fun PigeonBlessing(text: String?) {
    Row(
        Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(12.dp)).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("🕊️", fontSize = 26.sp)
        Spacer(Modifier.width(10.dp))
        Text(text ?: "小鸽子替你捎去思念，TA会收到的。", color = Ink, fontSize = 13.sp, lineHeight = 20.sp)
    }
}

/** 首页卡片里的仪式小动画：图标轻轻呼吸。 */
@Composable
fun RitualAnimation(kind: String) {
    // Scale runs from 0.9 to 1.1 over 1600 ms and then reverses, so one full breath in and out
    // takes 3.2 seconds; the label includes kind so each ritual type's transition has its own
    // name.
    val breath by rememberInfiniteTransition(label = "ritual-$kind").animateFloat(
        initialValue = 0.9f,
        targetValue = 1.1f,
        animationSpec = infiniteRepeatable(tween(1600), RepeatMode.Reverse),
        label = "breath",
    )
    Box(Modifier.fillMaxWidth().height(96.dp), contentAlignment = Alignment.Center) {
        // The halo and the icon share the same breath value, so they grow and shrink together; the
        // halo is declared first and sits behind the icon.
        Box(Modifier.size(80.dp).scale(breath).alpha(0.5f).background(Gold.copy(alpha = 0.25f), CircleShape))
        Text(ritualIcon(kind), fontSize = 44.sp, modifier = Modifier.scale(breath))
    }
}

/** 页面底色。 */
@Composable
fun ScreenScaffold(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize().background(Bg)) { content() }
}

/**
 * Pairs of required ritual count and title, in rising order of count, which is also the
 * left-to-right order of the badges.
 */
private val Achievements = listOf(
    1 to "初心",
    10 to "常念",
    50 to "长明",
    100 to "百念",
    365 to "岁岁",
)

/** 庄严成就：累计祭奠次数达标即点亮。 */
@Composable
fun ZhuangyanAchievements(totalRituals: Int) {
    Column(Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(12.dp)).padding(14.dp)) {
        Text("庄严成就 · 累计祭奠 $totalRituals 次", color = Ink, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // A badge is lit once the total reaches its threshold: a total of 50 lights 1, 10 and
            // 50 and dims 100 and 365, and a total of 0 dims all five.
            Achievements.forEach { (need, title) ->
                val lit = totalRituals >= need
                Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.alpha(if (lit) 1f else 0.35f)) {
                    Box(
                        Modifier.size(40.dp).background(if (lit) Gold else Mute.copy(alpha = 0.3f), CircleShape),
                        contentAlignment = Alignment.Center,
                    ) { Text("🏅", fontSize = 18.sp) }
                    Spacer(Modifier.height(4.dp))
                    Text(title, color = Ink, fontSize = 11.sp, textAlign = TextAlign.Center)
                    Text("$need 次", color = Mute, fontSize = 10.sp)
                }
            }
        }
    }
}

/** 首页信仰卡片的底：圆角、暖金渐变。 */
fun Modifier.hero(): Modifier = this
    .clip(RoundedCornerShape(16.dp))
    .background(Brush.verticalGradient(listOf(Color(0xFFFBF3E0), Color.White)))

/** 轻触震动反馈。 */
fun View.tapHaptic() {
    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
}
