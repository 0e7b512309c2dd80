/*
 * Builds a questionnaire form at run time from a JSON definition fetched from the server, then
 * submits the answers. onCreate binds the views and calls initViews, which starts the load. On
 * success, BindDataToViews inflates one row per item of type number, radio or check, tags each row
 * with its JSON item and registers a required-field rule with the shared TextValidator. Tapping
 * the confirm button runs sendDataVoid, which validates, gathers each row's answer into postParams
 * under the item's name and posts the answers with the customer id. A successful submit returns
 * RESULT_OK and closes the activity.
 */
package com.renrinix.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renrinix.R;
import com.renrinix.asynctask.HttpAsyncTask;
import com.renrinix.asynctask.RequestResultTask;
import com.renrinix.base.BaseActivity;
import com.renrinix.config.Config;
import com.renrinix.dialogs.MuttleSelectedDialogUI;
import com.renrinix.validation.TextValidator;
import com.renrinix.validation.ValidationModel;
import com.renrinix.validation.validations.RegexValidation;
import com.renrinix.views.PopMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfirmReportActivity extends BaseActivity implements
    View.OnClickListener
{

  @Bind(R.id.ll_dynamic_container)
  LinearLayout   ll_dynamic_container;

  @Bind(R.id.btnok)
  Button         btnok;

  /**
   * Holds one rule per inflated row; validate in sendDataVoid checks all of them, so a rule must
   * be added as each row is built.
   */
  TextValidator  textValidator;
  /**
   * Item types the server may send, matched by index: 0 is a free text field, 1 a single choice
   * and 2 a multiple choice; any other type yields no row.
   */
  String[]       mStypes       = new String[] { "number", "radio", "check" };
  /**
   * Answers keyed by each item's name; it starts empty, is read while rows are built to prefill
   * them, is filled in sendDataVoid and is then serialized as jsonQuestion.
   */
  JSONObject     postParams    = new JSONObject();

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_confirm_report);
    ButterKnife.bind(this);
    textValidator = new TextValidator(this);
    initViews();
  }

  @Override
  protected void initViews()
  {
    btnok.setOnClickListener(this);
    LoadConfirmDataFromService();
  }

  @Override
  protected void initEvents()
  {

  }

  /**
   * Fetches the form definition; the loading dialog shown here is hidden in onReturn.
   */
  void LoadConfirmDataFromService()
  {
    RequestResultTask task = new RequestResultTask()
    {

      @Override
      public void onReturn(HttpAsyncTask.HttpResult httpResult)
      {
        // Runs for every outcome, so the loading dialog closes whether the call succeeds or fails.
        hideLoadingDialog();
      }

      @Override
      public void onSuccess(Object data)
      {
        // The success payload is expected to be a JSONArray of item definitions; any other type
        // fails this cast.
        BindDataToViews((JSONArray) data);
      }

      @Override
      public void onBusinessError(int errorCode, String errorMsg, Object data)
      {
        showLongToast(errorMsg);
      }

      @Override
      public void onError(int statusCode, String data)
      {
        showLongToast(data);
      }
    };
    showLoadingDialog("数据加载中...");
    task.setUrl("https://www.service-host.example/mission/getMissionQuestions.action").start();
  }

  void BindDataToViews(JSONArray dataDefine)
  {
    // A missing or empty definition adds no rows.
    if (dataDefine == null || dataDefine.isEmpty())
    {
      return;
    }
    for (int i = 0; i < dataDefine.size(); i++)
    {
      final JSONObject item = dataDefine.getJSONObject(i);
      String sType = item.getString("type");
      // Items without a type are skipped, so they get no row and no validation rule.
      if (TextUtils.isEmpty(sType))
      {
        continue;
      } // 默认为输入框
      if (sType.equals(mStypes[0]))
      {
        View v = LayoutInflater.from(this).inflate(
            R.layout.datacollect_dynamic_input_layout, null);
        // The row's tag holds its definition; sendDataVoid reads the type and name back from it.
        v.setTag(item);
        final TextView v_tv_title = (TextView) v.findViewById(R.id.tv_title);
        final TextView item_text_input = (TextView) v
            .findViewById(R.id.item_text_input);
        item_text_input
            .setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
              @Override
              public void onFocusChange(View v, boolean hasFocus)
              {
                // Focusing a field that shows exactly 0 clears it so the user can type over it;
                // any other value is kept.
                if (hasFocus)
                {
                  String value = item_text_input.getText().toString();
                  if (value.equals("0"))
                  {
                    item_text_input.setText("");
                  }
                }
              }
            });
        String title = item.getString("title");
        // Each rule's message is a tip string with the item title appended.
        textValidator.add(new ValidationModel(item_text_input,
            new RegexValidation(null, getResources().getString(
                R.string.title_tip_text)
                + title, "", true)));
        v_tv_title.setText(title);
        if (postParams != null)
        {
          // Prefills from any earlier answer under this item's name; with no entry, getString
          // returns null and the field shows empty.
          item_text_input.setText(postParams.getString(item.getString("name")));
        }
        ll_dynamic_container.addView(v);
      } else if (sType.equals(mStypes[1]))
      {
        View v = LayoutInflater.from(this).inflate(
            R.layout.datacollect_dynamic_radio1_layout, null);
        v.setTag(item);
        final TextView item_text_input = (TextView) v
            .findViewById(R.id.item_text_input);
        String title = item.getString("title");
        textValidator.add(new ValidationModel(item_text_input,
            new RegexValidation(null, getResources().getString(
                R.string.title_tip_radio)
                + title, "", true)));
        // The drop-down's options come from the item's options array, shown by title and
        // identified by value.
        final PopMenu pop = new PopMenu(ConfirmReportActivity.this,
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        {
          @Override
          protected void onMenuClick(int position, String text,
              Map<String, Object> item)
          {
            item_text_input.setText(text);
            // The text shows the chosen title while the tag keeps its value, and the tag is what
            // gets submitted for radio rows.
            item_text_input.setTag(item.get("value"));
          }
        };
        pop.setTextKey("title");
        pop.setIdKey("value");
        pop.addJSONArrayItems(item.getJSONArray("options"));
        item_text_input.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            pop.showAsDropDown(v, true);
          }
        });
        TextView v_tv_title = (TextView) v.findViewById(R.id.tv_title);
        v_tv_title.setText(title);
        if (postParams != null)
        {
          String t_keys = item.getString("name");
          String t_value = postParams.getString(t_keys);
          JSONArray t_options = item.getJSONArray("options");
          // Selects the first option whose value equals the stored answer; with no stored answer,
          // nothing matches and nothing is selected.
          for (int s = 0; s < t_options.size(); s++)
          {
            JSONObject s_item = t_options.getJSONObject(s);
            if (s_item.getString("value").equals(t_value))
            {
              item_text_input.setText(s_item.getString("title"));
              item_text_input.setTag(s_item.getString("value"));
              break;
            }
          }
        }
        ll_dynamic_container.addView(v);
      } else if (sType.equals(mStypes[2]))
      {
        View v = LayoutInflater.from(this).inflate(
            R.layout.datacollect_dynamic_radio_layout, null);
        v.setTag(item);
        final TextView item_text_input = (TextView) v
            .findViewById(R.id.item_text_input);
        String title = item.getString("title");
        textValidator.add(new ValidationModel(item_text_input,
            new RegexValidation(null, getResources().getString(
                R.string.title_tip_radio)
                + title, "", true)));

        // mOptions holds every option title; mSelectOptions holds the current selection and is
        // shared with each dialog, so the selection persists between openings.
        final List<String> mOptions = new ArrayList<String>();
        final List<String> mSelectOptions = new ArrayList<String>();

        JSONArray optionsSelected = item.getJSONArray("options");
        if (optionsSelected != null && optionsSelected.size() > 0)
        {
          for (int ai = 0; ai < optionsSelected.size(); ai++)
          {
            JSONObject sItem = optionsSelected.getJSONObject(ai);
            mOptions.add(sItem.getString("title"));
          }
        }
        if (postParams != null)
        {
          String t_keys = item.getString("name");
          String t_value = postParams.getString(t_keys);
          item_text_input.setText(t_value);
          item_text_input.setTag(t_value);
          if (!TextUtils.isEmpty(t_value))
          {
            // A stored answer is a comma-joined list of titles; for example, A,B becomes the
            // selections A and B.
            String[] sar = t_value.split(",");
            for (String sn : sar)
            {
              mSelectOptions.add(sn);
            }
          }
        }
        item_text_input.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            // Each tap opens a new dialog seeded with the full option list and the current
            // selection.
            new MuttleSelectedDialogUI(ConfirmReportActivity.this, mOptions,
                mSelectOptions)
            {
              @Override
              public void onBtnOkClick(List<String> selected)
              {
                dismiss();
                // The selection is replaced rather than merged, so titles the user deselected drop
                // out.
                mSelectOptions.clear();
                mSelectOptions.addAll(selected);
                String titleName = "";
                if (mSelectOptions != null)
                {
                  for (int z = 0; z < mSelectOptions.size(); z++)
                  {
                    // Example: picking A and B builds "A,B,", and cutting the last character gives
                    // A,B for both the text and the tag.
                    titleName += mSelectOptions.get(z) + ",";
                  }
                  // strip the trailing comma, if any option was selected
                  String tags = titleName.isEmpty() ? ""
                      : titleName.substring(0, titleName.length() - 1);
                  item_text_input.setText(tags);
                  item_text_input.setTag(tags);
                }
              }
            };
          }
        });
        TextView v_tv_title = (TextView) v.findViewById(R.id.tv_title);
        v_tv_title.setText(title);
        ll_dynamic_container.addView(v);
      }
    }
  }

  /**
   * Returns early if validation fails; otherwise it gathers answers row by row into postParams
   * before building the request.
   */
  void sendDataVoid()
  {
    if (!textValidator.validate())
      return;
    for (int i = 0; i < ll_dynamic_container.getChildCount(); i++)
    {
      View v = ll_dynamic_container.getChildAt(i);
      // Each child was tagged with its JSON definition in BindDataToViews.
      JSONObject itemJSON = (JSONObject) v.getTag();
      String sType = itemJSON.getString("type");
      View vChild = v.findViewById(R.id.item_text_input);
      // Rows without an input view are skipped.
      if (vChild == null)
      {
        continue;
      }
      // Text rows submit their visible text, while radio and check rows submit their tag, so those
      // two send an answer only if a choice was made or prefilled. Empty values are not written,
      // which leaves any earlier entry for that name in place.
      if (sType.equals(mStypes[0]))
      { // 输入框
        CharSequence cs = ((TextView) vChild).getText();
        if (!TextUtils.isEmpty(cs))
        {
          postParams.put(itemJSON.getString("name"), cs.toString());
        }
      } else if (sType.equals(mStypes[1]))
      {// radio
        Object cValue = vChild.getTag();
        if (cValue != null)
        {
          postParams.put(itemJSON.getString("name"), cValue.toString());
        }
      } else if (sType.equals(mStypes[2]))
      {// check
        Object cValue = vChild.getTag();
        if (cValue != null)
        {
          postParams.put(itemJSON.getString("name"), cValue.toString());
        }
      }
    }

    // On success, the activity reports RESULT_OK to its caller and finishes; a business error
    // shows the server's message, and other errors show a fixed notice.
    RequestResultTask task = new RequestResultTask()
    {
      @Override
      public void onReturn(HttpAsyncTask.HttpResult httpResult)
      {
        hideLoadingDialog();
      }

      @Override
      public void onSuccess(Object data)
      {
        setResult(RESULT_OK);
        defaultFinish();
      }

      @Override
      public void onBusinessError(int errorCode, String errorMsg, Object data)
      {
        showLongToast(errorMsg);
      }

      @Override
      public void onError(int statusCode, String data)
      {
        showLongToast("操作失败，请稍后再试");
      }
    };
    showLoadingDialog("");
    // The server receives two form fields: the customer id as text and all answers as one JSON
    // string.
    Map<String, String> postParams1 = new HashMap<String, String>();
    postParams1
        .put("customerId", "" + Config.getCustomerObj().get("id") + "");
    postParams1.put("jsonQuestion", postParams.toJSONString());
    task.setUrl("https://www.service-host.example/mission/submit.action").setParams(postParams1).start();
  }

  @OnClick({ R.id.btnok })
  @Override
  public void onClick(View v)
  {
    // The listener is registered both by the Butter Knife annotation and in initViews, and only
    // the confirm button triggers a submit.
    if (v == btnok)
    {
      sendDataVoid();
    }
  }
}
