package org.tornevio.map.ui.downloads

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import org.tornevio.map.stripe.R

/**
 * 組合式單例類別，存放各屏幕中不捕獲任何狀態的組合式 lambda 的單例實例，
 * 讓它們在重組時被複用，而不是每次都重新建立。
 *
 * 其中包含數個子類別，如 DownloadScreenKt、PackageManageScreenKt、和 ProjectManageScreenKt，
 * 分別管理下載屏幕、包管理屏幕和項目管理屏幕中的 UI 內容。
 */
object ComposableSingletons {

    /**
     * 下載屏幕中使用的組合式 lambda 單例。
     */
    object DownloadScreenKt {
        /**
         * OutlinedButton 的內容：「返回」按鈕，包括返回圖示和文字。
         */
        @JvmField
        val backButtonContent: @Composable RowScope.() -> Unit = {
            // 圖示：表示向後的箭頭圖標，用於指示返回操作
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
            )
            // 空間：在圖符和文字之間插入一個固定的 8dp 寬的空間。
            Spacer(Modifier.width(8.dp))
            // 文字：顯示按鈕的文字，內容為從資源中獲取的返回按鈕文字，如「返回」。
            Text(
                text = stringResource(R.string.button_back),
            )
        }

        /**
         * 顯示搜索文字，內容取自資源，可根據不同語言進行翻譯。
         */
        @JvmField
        val searchLabel: @Composable () -> Unit = {
            // 文字：顯示為「搜尋」或者根據應用程式語言而翻譯的相應文字。
            Text(
                text = stringResource(R.string.label_search),
            )
        }

        /**
         * Button 的內容：搜索文字。
         */
        @JvmField
        val searchButtonContent: @Composable RowScope.() -> Unit = {
            // 文字：顯示為「搜尋」或相應的翻譯文字。
            Text(
                text = stringResource(R.string.label_search),
            )
        }

        /**
         * 雲下載圖示，內容描述為下載項目的按鈕文字。
         */
        @JvmField
        val downloadProjectIcon: @Composable () -> Unit = {
            // 圖示：表示云下載圖標，用於指示下載操作。
            Icon(
                imageVector = Icons.Default.CloudDownload,
                contentDescription = stringResource(R.string.button_download_project),
            )
        }
    }

    /**
     * 包管理屏幕中使用的組合式 lambda 單例。
     */
    object PackageManageScreenKt {

        /**
         * OutlinedButton 的內容：「返回」按鈕，包括返回圖示和文字。
         */
        @JvmField
        val backButtonContent: @Composable RowScope.() -> Unit = {
            // 圖示：表示向後的箭頭圖標，用於指示返回操作
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
            )
            // 空間：在圖符和文字之間插入一個固定的 8dp 寬的空間。
            Spacer(Modifier.width(8.dp))
            // 文字：顯示按鈕的文字，內容為從資源中獲取的返回按鈕文字，如「返回」。
            Text(
                text = stringResource(R.string.button_back),
            )
        }

        /**
         * OutlinedButton 的內容：「返回」按鈕，包括返回圖示和文字。
         */
        @JvmField
        val missingBackButtonContent: @Composable RowScope.() -> Unit = {
            // 圖示：表示向後的箭頭圖標，用於指示返回操作
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = null,
            )
            // 空間：在圖符和文字之間插入一個固定的 8dp 寬的空間。
            Spacer(Modifier.width(8.dp))
            // 文字：顯示按鈕的文字，內容為從資源中獲取的返回按鈕文字，如「返回」。
            Text(
                text = stringResource(R.string.button_back),
            )
        }

        /**
         * Card 的內容：關於存取碼的說明文字，包括存取碼的性質和可下載次數等信息。
         */
        @JvmField
        val accessCodeInfo: @Composable ColumnScope.() -> Unit = {
            Column(modifier = Modifier.padding(16.dp)) {
                // 文字：說明存取碼屬個人所有，且只允許有限次數的下載。
                Text(
                    text = "Access codes are personal and allow a limited number of downloads.",
                )

                // 文字：說明重新安裝應用程式或更換手機後存取碼仍然有效。
                Text(
                    text = "If you reinstall the app or switch phone, the code will still work.",
                    style = MaterialTheme.typography.bodySmall,
                )

                // 文字：提示使用存取碼遇到問題時聯絡客服。
                Text(
                    text = "Contact support if you have problems using your code.",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        /**
         * Button 的內容：「刪除包」按鈕，包括刪除圖示和文字。
         */
        @JvmField
        val deleteButtonContent: @Composable RowScope.() -> Unit = {
            // 圖示：表示刪除操作的圖標，用於指示刪除包的操作。
            Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = null,
            )
            // 空間：在圖符和文字之間插入一個固定的 8dp 寬的空間。
            Spacer(Modifier.width(8.dp))
            // 文字：顯示按鈕的文字，內容為從資源中獲取的刪除包按鈕文字，如「刪除包」。
            Text(
                text = stringResource(R.string.button_delete_package),
            )
        }

        /**
         * TextButton 的內容：「購買存取碼」文字。
         */
        @JvmField
        val purchaseLabel: @Composable RowScope.() -> Unit = {
            // 文字：按鈕標題為「購買存取碼」，使用 bodyMedium 樣式。
            Text(
                text = "Buy access code",
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        /**
         * 文字框的標籤，用于指示存取碼輸入框。
         */
        @JvmField
        val accessCodeLabel: @Composable () -> Unit = {
            // 文字：顯示與存取碼相關的文字，表示文字框標籤為「存取碼」。
            Text(
                text = "Access code",
            )
        }

        /**
         * TextButton 的內容：「確認刪除」的文字。
         */
        @JvmField
        val confirmDeleteLabel: @Composable RowScope.() -> Unit = {
            // 文字：顯示「確認刪除」的文字，可根據資源進行翻譯，用於確認操作的按鈕文字。
            Text(
                text = stringResource(R.string.button_confirm_delete),
            )
        }

        /**
         * TextButton 的內容：「取消」的文字。
         */
        @JvmField
        val cancelLabel: @Composable RowScope.() -> Unit = {
            // 文字：顯示「取消」的文字，可根據資源進行翻譯，用於取消操作的按鈕文字。
            Text(
                text = stringResource(R.string.button_cancel),
            )
        }

        /**
         * 確認刪除對話框的標題文字。
         */
        @JvmField
        val deleteTitle: @Composable () -> Unit = {
            // 文字：顯示確認刪除對話框的標題，可根據資源進行翻譯。
            Text(
                text = stringResource(R.string.dialog_confirm_delete_title),
            )
        }
    }

    /**
     * 項目管理屏幕中使用的組合式 lambda 單例。
     */
    object ProjectManageScreenKt {

        /**
         * 「返回」按鈕的圖標，顯示返回箭頭。
         */
        @JvmField
        val backIcon: @Composable () -> Unit = {
            // 圖標：顯示一個返回箭頭圖標，描述文字取自資源中的返回按鈕文字。
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.button_back),
            )
        }

        /**
         * Button 的內容：「返回」文字。
         */
        @JvmField
        val backLabel: @Composable RowScope.() -> Unit = {
            // 文字：顯示從資源中取得的返回按鈕文字，如「返回」。
            Text(
                text = stringResource(R.string.button_back), // 按鈕描述，如「返回」
            )
        }

        /**
         * Button 的內容：下載項目的按鈕文字。
         */
        @JvmField
        val downloadProjectLabel: @Composable RowScope.() -> Unit = {
            // 文字：顯示從資源獲取的下載項目按鈕文字。
            Text(
                text = stringResource(R.string.button_download_project),
            )
        }
    }
}
