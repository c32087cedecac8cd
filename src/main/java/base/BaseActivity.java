package base;

import androidx.activity.ComponentActivity;

// The main screens' base: an androidx ComponentActivity, for registerForActivityResult.
public class BaseActivity extends ComponentActivity {
}
