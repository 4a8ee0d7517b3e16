/*
 * A composite input row inflated from a layout, with a label icon, an EditText, a clear icon and a
 * show/hide eye icon, that is configured as a name, password, phone or general text field by the
 * mode value. init() finds the child views, wires their listeners and then calls initMode(), which
 * applies the icon, hint, length filter, masking and accepted characters for the current mode.
 * setMode() stores a new mode and runs initMode() again. check() validates the trimmed text
 * against the same mode and shows a Toast when the text fails.
 */
package com.talnelin.dispatcher.customview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.util.ClassPathResource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class PasswordInputView extends LinearLayout {
    //用户输入框
    public static final int USER_MODE = 1;
    // 密码框
    public static final int PWD_MODE = 2;
    // 电话框
    public static final int PHONE_MODE = 3;
    // 普通文本框
    public static final int NORMAL_MODE = 4;

    /**
     * Every constructor configures the view with this default, so callers switch modes by calling
     * setMode after construction.
     */
    private int mode = PWD_MODE;

    private ImageView iv_eye;
    private EditText passwordView;
    private ImageView iv_clear;
    private ImageView iv_label;
    /**
     * Called after each edit with the untrimmed field text, including "" after a clear; when null,
     * edits are not reported.
     */
    private TextChangeListener textChangeListener;

    public interface TextChangeListener {
        void onTextChanged(String text);
    }


    public PasswordInputView(Context context) {
        super(context);
        init();
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * @MethodDescribe 初始化
     * @MethodParameter []
     **/
    private void init() {
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // which is why the lookups below find them.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_password, this);
        iv_eye = view.findViewById(R.id.iv_pwd_ctr);
        passwordView = view.findViewById(R.id.et_pwd);
        iv_clear = view.findViewById(R.id.iv_clear_pwd);
        iv_label = view.findViewById(R.id.iv_label);
        // setText("") runs the text watcher below, which hides this icon and reports "" to the
        // listener.
        iv_clear.setOnClickListener(v -> passwordView.setText(""));
        // Sets the btn_state tag before the eye listener can run, so the boolean cast on the tag
        // always finds a value; setPwdMode later changes the masking without touching this tag.
        setPasswordShowMode(true);
        iv_eye.setOnClickListener(v -> {
            // A tag of true means the text is currently masked, so a click passes false and
            // unmasks it, and the next click masks it again.
            boolean isVisible = (boolean) v.getTag(R.id.btn_state);
            setPasswordShowMode(!isVisible);
        });

        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is not trimmed, so a lone space still counts as content and shows the
                // clear icon.
                String text = passwordView.getText().toString();
                if (text.length() > 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    iv_clear.setVisibility(GONE);
                }
                if (textChangeListener != null)
                    textChangeListener.onTextChanged(text);
            }
        });

        // On losing focus the clear icon only becomes INVISIBLE, so it keeps its space; on gaining
        // focus it returns only for non-blank text in an enabled field, so a disabled field never
        // shows it.
        passwordView.setOnFocusChangeListener((view1, hasFocus) -> {
            if (!hasFocus) {
                // 此处为失去焦点时的处理内容
                iv_clear.setVisibility(View.INVISIBLE);
            } else {
                // 此处为得到焦点时的处理内容
                if (!TextUtils.isEmpty(getText()) && passwordView.isEnabled()) {
                    iv_clear.setVisibility(View.VISIBLE);
                }
            }
        });
        // Runs last so that each mode's masking overrides the masked state set above; for example,
        // PHONE_MODE ends up showing plain digits.
        initMode();
    }


    /**
     * Removes a leading run of exactly 100 characters in the U+4E00 to U+9FA5 range, with optional
     * further runs of 100 joined by "·", then trims the result; shorter input such as a
     * two-character name does not match and is returned only trimmed.
     */
    public static String stringFilter1(String str) throws PatternSyntaxException {
        String regEx = "^[\\u4E00-\\u9FA5]{100,100}(?:·[\\u4E00-\\u9FA5]{100,100})*";
        Pattern pat = Pattern.compile(regEx);
        Matcher mat = pat.matcher(str);
        return mat.replaceAll("").trim();
    }

    /**
     * @MethodDescribe 根据不同显示模式 设置不同样式 布局
     * @MethodParameter []
     **/
    private void initMode() {
        // A mode outside the four constants matches no case and leaves the current setup
        // unchanged.
        switch (mode) {
            case USER_MODE:
                iv_label.setImageResource(R.mipmap.ic_user_label);
                passwordView.setHint("真实姓名");
                iv_eye.setVisibility(GONE);
                iv_clear.setVisibility(GONE);
                setPwdMode(false);

                passwordView.setInputType(InputType.TYPE_CLASS_TEXT);


                // setFilters replaces the whole filter array, so a length cap from an earlier mode
                // never stacks with this 10-character cap.
                passwordView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

                passwordView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                break;
            case PWD_MODE:
                iv_label.setImageResource(R.mipmap.ic_lock);
                passwordView.setHint("密码(6-16位数字或大小写字母)");
                iv_eye.setVisibility(VISIBLE);
                iv_clear.setVisibility(GONE);
                setPwdMode(true);
                // Sixteen is the upper bound shown in the hint; the six-character minimum is not
                // enforced while typing and is left to check().
                passwordView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                // A NumberKeyListener drops any typed character not returned by getAcceptedChars,
                // which here is only ASCII letters and digits, while getInputType still requests a
                // text keyboard.
                NumberKeyListener numberKeyListeners = new NumberKeyListener() {
                    @Override

                    public int getInputType() {
                        return InputType.TYPE_CLASS_TEXT;
                    }

                    @Override

                    protected char[] getAcceptedChars() {
                        String numberChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
                        return numberChars.toCharArray();
                    }
                };
                passwordView.setKeyListener(numberKeyListeners);
                break;
            case PHONE_MODE:
                iv_label.setImageResource(R.mipmap.ic_phone_black);
                passwordView.setHint("手机号");
                setPwdMode(false);
                iv_eye.setVisibility(GONE);
                iv_clear.setVisibility(GONE);
                passwordView.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Eleven matches the exact length that check() requires for PHONE_MODE.
                passwordView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

                break;
            // No hint is set here, so the field keeps whatever hint it already had; the accepted
            // characters add the listed punctuation to letters and digits, and check() has no case
            // for this mode.
            case NORMAL_MODE:
                iv_label.setImageResource(R.mipmap.ic_lock);
                iv_eye.setVisibility(VISIBLE);
                iv_clear.setVisibility(GONE);
                setPwdMode(true);
                passwordView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                NumberKeyListener listener = new NumberKeyListener() {
                    @Override

                    public int getInputType() {
                        return InputType.TYPE_CLASS_TEXT;
                    }

                    @Override

                    protected char[] getAcceptedChars() {
                        String numberChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789`~/@.!@#$%^&*()-_+=";
                        return numberChars.toCharArray();
                    }
                };
                passwordView.setKeyListener(listener);
                break;
        }
    }

    public TextChangeListener getTextChangeListener() {
        return textChangeListener;
    }

    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    /**
     * @MethodDescribe 返回输入内容是否符合规定
     * @MethodParameter []
     **/
    public boolean check() {
        // NORMAL_MODE and unknown modes fall through to return true without any check.
        switch (mode) {
            case USER_MODE:
                // isEmpty uses the trimmed text, so whitespace-only input gets the empty-input
                // message rather than the format message.
                if (isEmpty()) {
                    Toast.makeText(getContext(), "请输入真实姓名", Toast.LENGTH_LONG).show();
                    return false;
                } else if (!ClassPathResource.isName(getText())) {
                    Toast.makeText(getContext(), "姓名必须由汉字组成，且不得包含敏感词汇", Toast.LENGTH_LONG).show();
                    return false;
                }

                break;
            case PWD_MODE:
                if (isEmpty()) {
                    Toast.makeText(getContext(), "请输入密码", Toast.LENGTH_LONG).show();
                    return false;
                } else if (!ClassPathResource.isPassword(getText())) {
                    Toast.makeText(getContext(), "请输入6～16位数字或大小写字母", Toast.LENGTH_LONG).show();
                    return false;
                }
                break;
            case PHONE_MODE:
                // Empty input fails the length test and gets this same message, and because ||
                // stops early, isMobileNO only receives 11-character text.
                if (getText().length() != 11 || !ClassPathResource.isMobileNO(getText())) {
                    Toast.makeText(getContext(), "请输入正确的11位手机号", Toast.LENGTH_LONG).show();
                    return false;
                }
                break;
        }

        return true;
    }

    public void setMode(int mode) {
        // The text already entered stays in the field when the mode changes, and settings the new
        // mode does not set, such as the hint in NORMAL_MODE, keep their previous values.
        this.mode = mode;
        initMode();
    }


    /**
     * @MethodDescribe 设置密码显示模式
     * @MethodParameter [pwdMode] true 密文 false 明文
     **/
    private void setPasswordShowMode(boolean pwdMode) {
        // false means show plain text: the eye icon switches to its visible image and the tag is
        // set to false, so the next click masks the text again.
        if (!pwdMode) {
            iv_eye.setImageResource(R.mipmap.ico_visible_blue);
            passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            iv_eye.setTag(R.id.btn_state, false);
        } else {
            iv_eye.setImageResource(R.mipmap.ico_invisible_blue);
            passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            iv_eye.setTag(R.id.btn_state, true);
        }
        // Puts the cursor back at the end of the text after the transformation method changes.
        passwordView.setSelection(passwordView.length());
    }

    /**
     * @MethodDescribe 设置密文与明文
     * @MethodParameter [pwdMode] true 密文 false 明文
     **/
    private void setPwdMode(boolean pwdMode) {
        // Changes only the masking; unlike setPasswordShowMode it leaves the eye icon, its tag and
        // the cursor as they are.
        if (pwdMode) {
            passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    public EditText getPasswordView() {
        return passwordView;
    }

    public ImageView getIv_clear() {
        return iv_clear;
    }

    public ImageView getIv_eye() {
        return iv_eye;
    }

    /**
     * Adds the watcher alongside the internal one from init(), so both run on each edit.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        passwordView.addTextChangedListener(watcher);
    }

    public void setHint(String hint) {
        passwordView.setHint(hint);
    }

    public String getText() {
        // Trimming happens only here; the field itself keeps any surrounding spaces, while check()
        // and isEmpty see them removed.
        return passwordView.getText().toString().trim();
    }

    public boolean isEmpty() {
        return getText().length() == 0;
    }

    public void setText(String text) {
        passwordView.setText(text);
    }

    /**
     * 设置不可点击与可点击
     *
     * @param disable true 不可点击 false 可点击
     */
    public void setDisabled(boolean disable) {
        // Disabling hides the clear icon and greys the text; enabling shows the clear icon even
        // when the field is empty, until the next edit or focus change updates it.
        if (disable) {
            iv_clear.setVisibility(GONE);

            passwordView.setEnabled(false);
            passwordView.setTextColor(getResources().getColor(R.color.color99));

            setLabelImageView(false);

        } else {
            iv_clear.setVisibility(VISIBLE);
            passwordView.setEnabled(true);
            passwordView.setTextColor(getResources().getColor(R.color.color22));
            setLabelImageView(true);
        }
    }

    private void setLabelImageView(boolean enable) {
        // Only PHONE_MODE has a grey label variant; in every other mode the label icon stays the
        // same when the view is disabled.
        switch (mode) {
            case PHONE_MODE:
                if (enable) {
                    iv_label.setImageResource(R.mipmap.ic_phone_black);
                } else {
                    iv_label.setImageResource(R.mipmap.ic_phone_gray);
                }
                break;
        }
    }

}
