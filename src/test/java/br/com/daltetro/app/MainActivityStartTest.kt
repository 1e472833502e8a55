/*
 * Starts MainActivity under Robolectric with no signed-in account and checks that the login screen
 * shows the app title and the Entrar button. It then prints every text node on screen and draws
 * the whole window into a PNG file, so the start screen can be looked at outside the test.
 */
package br.com.daltetro.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: MainActivity under Robolectric with the stub servers up. Prints the texts on
 * screen and writes target/start-screen.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityStartTest {
    /**
     * Runs before the rule's activity launches, because the instance is built before JUnit applies
     * the rule, so the app never finds a kept session.
     */
    init {
        TestAccounts.fresh()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnTheLoginScreen() {
        compose.onNodeWithText("Caderneta Fácil").assertExists()
        compose.onNodeWithText("Entrar").assertExists()
        // The unmerged tree lists each Text node on its own, and flatMap is needed because a
        // node's Text property holds a list of strings.
        val hasText = SemanticsMatcher("has text") { SemanticsProperties.Text in it.config }
        compose.onAllNodes(hasText, useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }
            .forEach { println("screen: ${it.text}") }
        // With native graphics mode, drawing the decor view into an ARGB bitmap of the same size
        // gives real pixels rather than a blank image.
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(System.getProperty("app.shots"), "start-screen.png").outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
